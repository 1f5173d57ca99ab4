/*
 * Turns JSON response strings from the server into lists and maps that spinners, charts and pages
 * consume. Most methods build a fresh JSONObject from the raw text, read one top-level key
 * ("success", "message" or "root"), and copy chosen string fields of each array element into
 * KeyValueData pairs or parallel String arrays. The methods that call getRequestResult first build
 * output only when "success" reads as true. Most methods catch parse errors themselves, so callers
 * get null or a partly filled result instead of an exception; parse, parseObj and the page and
 * total getters let JSONException reach the caller. getSpinnerIssue and getAllOrgan also refresh
 * static fields as a side effect.
 */
package com.pelmeria.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class JSONParse {
	
	// Filled by getSpinnerIssue with the same trimmed values it returns, and replaced by a new
	// list on each call to it.
	public static List<String> listDataValues = null;
	public static HashMap<String,Boolean> isSelected;
	public static HashMap<String,Boolean> isGCSelected;
	public static HashMap<String,Boolean> isUserSelected;
	public static HashMap<String,Boolean> isOrgSelected;
	// Returns the array under the top-level "message" key; a missing key or a value that is not an
	// array raises JSONException to the caller.
	public static JSONArray parse(String jsonData) throws JSONException
	{
		JSONObject o=new JSONObject(jsonData);		
		
			JSONArray array=o.getJSONArray("message");
				
		return array;
	}
	
	// The value is read through toString, so both the boolean true and the string "true" (case
	// ignored, surrounding spaces trimmed) give true, and any other value gives false; a missing
	// "success" key throws JSONException.
	public static boolean getRequestResult(String jsonData) throws JSONException
	{
		JSONObject o=new JSONObject(jsonData);	
		return Boolean.parseBoolean(o.get("success").toString().trim());
	}
	/**
	 * 解析桌台下拉框数据
	 * @param jsonData
	 * @return
	 */
	public static List<KeyValueData> getSpinnerResultForTable(String jsonData)
	{
		// Stays null if the text is not a JSON array; if a later element lacks a field, the
		// entries added so far are returned.
		List<KeyValueData> list = null;
		JSONArray array;
		try {
			array = new JSONArray(jsonData);
			list =new ArrayList<KeyValueData>();
			for(int i=0;i<array.length();i++){
				// The placeholder with an empty key is added only when the array has at least one
				// element, so an empty array gives an empty list, while two tables give three
				// entries: the placeholder, then each id and name pair.
				if(i==0){
					list.add(new KeyValueData("", "请选择桌台"));
				}
				list.add(
						new KeyValueData(array.getJSONObject(i).getString("m_tableid")
						, array.getJSONObject(i).getString("m_tablename"))
						);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 解析會計科目下拉框數據
	 * @param jsonData
	 * @return
	 */
	public static List<KeyValueData> getSpinnerResultForArm(String jsonData)
	{
		// "message" is read with getString and parsed again, so it may hold an array or the text
		// of one; each element gives miId as key and miName as label, and any JSONException is
		// swallowed, leaving null or a partial list.
		List<KeyValueData> list = null;
		JSONArray array;
		JSONObject object;
		try {
			object= new JSONObject(jsonData);	
			array = new JSONArray(object.getString("message"));			
			list =new ArrayList<KeyValueData>();
			for(int i=0;i<array.length();i++){
				list.add(
						new KeyValueData(
								array.getJSONObject(i).getString("miId")
								, array.getJSONObject(i).getString("miName")
								)
						);
			}	
		} catch (JSONException e) {
		}
		return list;
	}
	public static List<KeyValueData> getSpinnerResultForMpnameFair(String jsonData)
	{
		// Builds one list from two sections: first the "mpName" array, whose non-empty names
		// become entries keyed name plus "-type" so they can be told apart from id keys, then the
		// "message" array.
		List<KeyValueData> list = null;
		JSONArray array;
		JSONArray arrayMpName;
		JSONObject object;
		try {
			object= new JSONObject(jsonData);
			array = new JSONArray(object.getString("message"));
			list =new ArrayList<KeyValueData>();
			// This inner catch takes any exception, so a missing or malformed "mpName" section
			// only skips the typed entries and the "message" entries are still added.
			try{
				arrayMpName = new JSONArray(object.getString("mpName"));
				for(int i=0;i<arrayMpName.length();i++){
					if(!"".equals(arrayMpName.getJSONObject(i).getString("mpName"))){
						list.add(
								new KeyValueData(
										arrayMpName.getJSONObject(i).getString("mpName")+"-type", 
										arrayMpName.getJSONObject(i).getString("mpName")
										)
								);
					}
				}
			}catch(Exception e){
				
			}
			
			for(int i=0;i<array.length();i++){
				// An element with an empty mpId is listed by ruId and ruName instead; for example
				// mpId "" with ruId "7" and ruName "X" yields key 7 and label X.
				if(!"".equals(array.getJSONObject(i).getString("mpId"))){
					list.add(
							new KeyValueData(
									array.getJSONObject(i).getString("mpId"), 
									array.getJSONObject(i).getString("mpName")
									)
							);
				}else{
					list.add(
							new KeyValueData(
									array.getJSONObject(i).getString("ruId"), 
									array.getJSONObject(i).getString("ruName")
									)
							);
				}
			}	
		} catch (JSONException e) {
		}
		// If the outer parse fails, list is still null and null is returned.
		Log.i("listSize", String.valueOf(list == null ? 0 : list.size()));
		return list;
	}
	/**
	 * 解析付款方式下拉框數據
	 * @param jsonData
	 * @return
	 */
	public static List<KeyValueData> getSpinnerResultForMpname(String jsonData)
	{
		// Same layout as getSpinnerResultForMpnameFair, but each non-empty section is headed by
		// one fixed label entry, keyed with the "-type" suffix in the first section and with
		// 100001 in the second.
		List<KeyValueData> list = null;
		JSONArray array;
		JSONArray arrayMpName;
		JSONObject object;
		try {
			object= new JSONObject(jsonData);	
			array = new JSONArray(object.getString("message"));
			list =new ArrayList<KeyValueData>();
			try{
				arrayMpName = new JSONArray(object.getString("mpName"));
				for(int i=0;i<arrayMpName.length();i++){
					if(i==0){
						list.add(
								new KeyValueData("\u934f\u3125\u7af6-type", "\u934f\u3125\u7af6"));
					}
					if(!"".equals(arrayMpName.getJSONObject(i).getString("mpName"))){
						list.add(
								new KeyValueData(
										arrayMpName.getJSONObject(i).getString("mpName")+"-type", 
										arrayMpName.getJSONObject(i).getString("mpName")));
					}
				}
			}catch(Exception e){
				
			}
			
			for(int i=0;i<array.length();i++){
				// The header keyed 100001 is added once, just before the first element, so an
				// empty "message" array adds no header.
				if(i==0){
					list.add(
							new KeyValueData("100001", "\u934f\u3125\u7af6"));
				}
				if(!"".equals(array.getJSONObject(i).getString("mpId"))){
					list.add(
							new KeyValueData(
									array.getJSONObject(i).getString("mpId"), 
									array.getJSONObject(i).getString("mpName")
									)
							);
				}else{
					list.add(
							new KeyValueData(
									array.getJSONObject(i).getString("ruId"), 
									array.getJSONObject(i).getString("ruName")
									)
							);
				}
			}	
		} catch (JSONException e) {
		}
		// If the outer parse fails, list is still null and null is returned.
		Log.i("listSize", String.valueOf(list == null ? 0 : list.size()));
		return list;
	}
	public static List<KeyValueData> getSpinnerResultForIssue(String jsonData)
	{
		// Uses the missionIssue text as both key and label of each entry.
		List<KeyValueData> list = null;
		JSONArray array;
		JSONObject object;
		try {
			object= new JSONObject(jsonData);
			array = new JSONArray(object.getString("message"));
			list =new ArrayList<KeyValueData>();
			for(int i=0;i<array.length();i++){
				list.add(
						new KeyValueData(
								array.getJSONObject(i).getString("missionIssue"), 
								array.getJSONObject(i).getString("missionIssue")
								)
						);
			}	
		} catch (JSONException e) {
		}
		return list;
	}
	
	public static List<String> getSpinnerIssue(String jsonData)
	{
		List<String> list = null;
		JSONArray array;
		JSONObject object;
		try {
			// listDataValues is replaced before parsing, so after a failed parse it is an empty
			// list while the returned list is null.
			listDataValues = new ArrayList<String>();
			object= new JSONObject(jsonData);
			array = new JSONArray(object.getString("message"));
			list =new ArrayList<String>();
			for(int i=0;i<array.length();i++){
				list.add(array.getJSONObject(i).getString("missionIssue").toString().trim()
						);
				listDataValues.add(array.getJSONObject(i).getString("missionIssue").toString().trim());
			}	
		} catch (JSONException e) {
		}
		return list;
	}
	
	
	
	public static List<KeyValueData> getResult(String jsonData,String[] fields)
	{
		// fields[0] names the element field used as the entry key and fields[1] the one used as
		// the label, both trimmed; the result is null when success is not true or the text fails
		// to parse, and partial if an element lacks a field.
		List<KeyValueData> list_Room = null;
		try {
			boolean results = getRequestResult(jsonData);
			if(results){
				JSONArray array;
				JSONObject object=new JSONObject(jsonData);	
				array = object.getJSONArray("root");
				list_Room = new ArrayList<KeyValueData>();
				for(int i=0;i<array.length();i++){
					list_Room.add(new KeyValueData(""
							+array.getJSONObject(i).getString(fields[0].trim())
							, array.getJSONObject(i).getString(fields[1].trim()))
							);
				}	
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_Room;
	}
	
	public static Map<Object, Object> getResults(String jsonData)
	{

		// Returns two parallel arrays in which index i of "userRealname" and of "userId" comes
		// from the same element of "root"; null when success is not true.
		Map map = null;
		try {
			boolean results = getRequestResult(jsonData);
			if(results){
				JSONArray array;
				JSONObject object=new JSONObject(jsonData);	
				array = object.getJSONArray("root");
				int count = array.length();
				Log.i("count", String.valueOf(count));
				String[] name = new String[count];
				String[] ids = new String[count];
				
				JSONObject jsonObject2;
				map = new HashMap();
				for(int i=0;i<count;i++){
					 // opt does no type check; the cast assumes every element of "root" is an
					 // object.
					 jsonObject2= (JSONObject) array.opt(i);
					 name[i] = jsonObject2.getString("userRealname").toString();   
					 ids[i]= jsonObject2.getString("userId").toString();					 
				}
				
				map.put("userRealname", name);
				map.put("userId", ids);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		return map;
	}
	/**
	 * 获取数据map
	 * @param jsonData
	 * @return
	 */
	public static Map<Object, Object> getDataAnalysisChart(String jsonData,String gcIds)
	{
		// Locale.US fixes the dot as decimal separator so the formatted text can be read back by
		// Double.parseDouble; the pattern keeps one fraction digit.
		DecimalFormat df = new DecimalFormat("####.0", new DecimalFormatSymbols(Locale.US));
		Map<String,String> temp = new HashMap<String,String>();
		Map mapData = new HashMap();
		try {
			JSONObject jsonObject = new JSONObject(jsonData).getJSONObject("message");
			JSONArray jsonArrayPrice = jsonObject.getJSONArray("price");
			JSONArray jsonArrayAvg = jsonObject.getJSONArray("avg");
			List<String> listQiao = new ArrayList<String>();
			JSONArray jsonArrayQihao = jsonObject.getJSONArray("qihaoList");//期号列表
			int qihaoCount = jsonArrayQihao.length();//得到期号数量
			int priceCount = jsonArrayPrice.length();
			int avgCount = jsonArrayAvg.length();
			// Without both issue numbers and prices the method returns null; a JSONException
			// instead returns mapData as it stood, possibly empty.
			if(qihaoCount>0&&priceCount>0){
				for(int q=0;q<qihaoCount;q++){
					listQiao.add(jsonArrayQihao.optString(q).toString());//期号列表
				}
				
				mapData.put("qihao", listQiao);
				List<KeyValueData> list = new ArrayList<KeyValueData>();
				List<KeyValueData> listAvg = new ArrayList<KeyValueData>();
				List<String> list_gcid= new ArrayList<String>();
				double[] avgPrice = new double[priceCount];
				double[] avg = new double[avgCount];
				for(int i=0;i<priceCount;i++){
					// Each price entry is text of the form id-value, so "12-35.5" splits into key
					// 12 and value 35.5; only the first two pieces are used.
					String[] key = jsonArrayPrice.optString(i).split("-");
					avgPrice[i] = Double.valueOf(key[1]);
					list.add(new KeyValueData(key[0], key[1]));
					
					// temp records ids already seen, so list_gcid keeps first-seen order without
					// duplicates while list keeps every price entry.
					if(temp.get(key[0])==null){
						temp.put(key[0], key[0]);
						list_gcid.add(key[0]);
					}
				}
				for(int k=0;k<avgCount;k++){
					String[] key = jsonArrayAvg.optString(k).split("-");
					avg[k] = Double.valueOf(key[1]);
					listAvg.add(new KeyValueData(
							key[0], key[1]));
				}
				// After sorting, the last element is the largest price; max adds 20 to it and
				// scaleSpace is a fifth of max, so a largest price of 80 gives max 100.0 and
				// scaleSpace 20.0.
				Arrays.sort(avgPrice);
				double max = avgPrice[avgPrice.length-1]+20;
				mapData.put("max", Double.parseDouble(df.format(max)));
				mapData.put("scaleSpace", Double.parseDouble(df.format(max/5)));
				mapData.put("gcid", list_gcid);
				mapData.put("price", list);
				mapData.put("avg", listAvg);
			}else{
				return null;
			}
		} catch (JSONException e) {
			Log.i("JSONException", e.toString());
		}
		return mapData;
	}
	/**
	 * 求平均值
	 * @param a
	 * @return
	 */
	public static double average(double[] a){
		// An empty array gives 0.0 divided by 0, which is NaN in double arithmetic.
		double sum = 0;
		for(int i=0;i<a.length;i++){
			sum+=a[i];
		}
		double avg = sum/a.length;
		return avg;
	}
	public static Map<Object, Object> getTaskSpeciesResults(String jsonData)
	{

		// Reads from "message" rather than "root" and returns four parallel arrays indexed by
		// element; only gcId is trimmed.
		Map map = null;
		try {
			boolean results = getRequestResult(jsonData);
			if(results){
				JSONArray array;
				JSONObject object=new JSONObject(jsonData);	
				array = object.getJSONArray("message");
				int count = array.length();
				String[] muName = new String[count];
				String[] gcName = new String[count];
				String[] gcId = new String[count];
				String[] gcSpecification = new String[count];
				
				JSONObject jsonObject2;
				map = new HashMap();
				for(int i=0;i<count;i++){
					 jsonObject2= (JSONObject) array.opt(i);
					 
					 gcName[i] = jsonObject2.getString("gcName").toString();
					 gcId[i] = jsonObject2.getString("gcId").trim().toString();
					 gcSpecification[i]= jsonObject2.getString("gcSpecification").toString();
					 muName[i] = jsonObject2.getString("muName").toString();
				}
				map.put("gcName", gcName);
				map.put("gcId", gcId);
				map.put("gcSpecification", gcSpecification);
				map.put("muName", muName);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		return map;
	}
	// Holds the ids from the latest successful getAllOrgan call, in the same order as its returned
	// list; starts as an empty array.
	static String[] organIds = new String[]{};
	public static List<KeyValueData> getAllOrgan(String jsonData,String[] fields)
	{
		// Works like getResult but also stores each key field in organIds; if an element lacks a
		// field, the remaining slots of organIds stay null.
		List<KeyValueData> list_Room = null;
		try {
			boolean results = getRequestResult(jsonData);
			if(results){
				JSONArray array;
				JSONObject object=new JSONObject(jsonData);	
				array = object.getJSONArray("root");
				list_Room = new ArrayList<KeyValueData>();
				// one id slot per returned organisation
				organIds = new String[array.length()];
				// organIds[i] and list_Room.get(i) describe the same organisation.
				for(int i=0;i<array.length();i++){
					organIds[i] = array.getJSONObject(i).getString(fields[0].trim());
					list_Room.add(new KeyValueData(""
							+organIds[i]
							, array.getJSONObject(i).getString(fields[1].trim()))
							);
					
				}
					
				
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_Room;
	}
	
	public static Map<Object, Object> getResultUser(String jsonData)
	{

		// Same shape as getResults, but copies orgName and orgId into arrays stored under "names"
		// and "ids".
		Map map = null;
		try {
			boolean results = getRequestResult(jsonData);
			if(results){
				JSONArray array;
				JSONObject object=new JSONObject(jsonData);	
				array = object.getJSONArray("root");
				int count = array.length();
				Log.i("count", String.valueOf(count));
				String[] names = new String[count];
				String[] ids = new String[count];
				
				JSONObject jsonObject2;
				map = new HashMap();
				for(int i=0;i<count;i++){
					 jsonObject2= (JSONObject) array.opt(i);
					 names[i] = jsonObject2.getString("orgName").toString();   
					 ids[i]= jsonObject2.getString("orgId").toString();					 
				}
				
				map.put("names", names);
				map.put("ids", ids);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		return map;
	}
	
	// Reads detailPageSize from the top level, while the next two getters read from the nested
	// "message" object; all three pass JSONException on to the caller.
	public static String getPageSize(String jsonData) throws JSONException
	{

		JSONObject object=new JSONObject(jsonData);		
		String s = object.get("detailPageSize").toString().trim();
		return s;
	}
	
	public static String getPageTotal(String jsonData) throws JSONException
	{
	
		JSONObject object=new JSONObject(jsonData);			
		JSONObject messageObject=object.getJSONObject("message");
		String s = messageObject.getString("detailPageTotal").toString();
		return s;
	}
	
	public static String getTotalProperty(String jsonData) throws JSONException
	{
	
		JSONObject object=new JSONObject(jsonData);			
		JSONObject messageObject=object.getJSONObject("message");
		String s = messageObject.getString("totalProperty").toString();
		return s;
	}
	
	// Returns the parsed root object for callers that read fields themselves.
	public static JSONObject parseObj(String jsonData) throws JSONException
	{
		JSONObject json = new JSONObject(jsonData);		
		return json;
	}
}
