/*
 * Launches the game activity, checks the product code, splash tip text and session id shape it
 * sets, then checks that hiding the splash drops its view and detaches the tip.
 */
package com.melnovo.morning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void startShowsSplashAndHideRemovesIt() throws Exception {
        // A value launch must overwrite, so the next assertion proves it did.
        AndroidAppConst.ProductCode = "unset";
        launch();

        assertEquals("morning", AndroidAppConst.ProductCode);
        assertTrue(activity.bgView.isShown());
        TextView tip = activity.bgTextView;
        assertEquals(activity.getString(activity.getResources().getIdentifier("game_tips1", "string", activity.getPackageName())),
                tip.getText().toString());
        // Shape: 36 hex digits or hyphens, 13 digits, then _0.
        assertTrue(activity.getSessionId(false), activity.getSessionId(false).matches("[0-9a-f-]{36}_\\d{13}_0"));

        activity.onHideSplash();
        idle();
        assertNull(activity.bgView);
        assertNull(tip.getParent());
    }
}
