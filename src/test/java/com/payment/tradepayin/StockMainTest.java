package com.payment.tradepayin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockMainTest {
    @Test
    public void startShowsFirstPage() {
        StockMain main = Robolectric.buildActivity(StockMain.class).setup().get();
        assertSame(main.firstPage, main.pages.get(0));
        assertEquals(View.VISIBLE, main.firstPage.getVisibility());
    }
}
