package net.branedor;

/**
 * Events that SmartLobbyClient dispatches to its listeners
 */
public enum ZenneRiaEvent {
	/**
	 * Listed alphabetically, so inserting one shifts the ordinals of the constants after it.
	 */
	onCallEnd,
	onCancelTable,
	onClientOrder,
	onCloseSocket,
	onPrintOrder,
	onRefreshData,
	onRefreshHappyHour,
	onRefreshMenuTime,
	onSuccOrder,
	onSyncData,
	onSyncPrinter,
	onWaiterLogin
}
