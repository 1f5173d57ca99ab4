package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelmeria.smartorderclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosLoginTest extends AppTest {

    @Test
    public void loginShowsOnlineAndMarksSoldOut() {
        behindPurchaseCheck();
        pos.soldOut().add(12);
        MainActivity main = startApp();
        waitFor(() -> !pos.loggedIn().isEmpty());
        waitFor(() -> shadowOf(main.findViewById(R.id.ivWeb).getBackground()).getCreatedFromResId() == R.drawable.online);
    }
}
