/*
 * Checks which home activity the launcher chain ends on: MainActivityNew by default and
 * MainActivity when AppUtils.layoutStyle is 0. The field is static, so restore sets it back to 1
 * after each test.
 */
package com.ralrilix.all.language.translator.phrases.and.correction;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void restore() {
        AppUtils.layoutStyle = 1;
    }

    @Test
    public void launcherOpensNewHomeByDefault() throws Exception {
        assertEquals("MainActivityNew", Start.launchHome().getClass().getSimpleName());
    }

    @Test
    public void launcherOpensOriginalHomeForLayoutStyleZero() throws Exception {
        AppUtils.layoutStyle = 0;
        assertEquals("MainActivity", Start.launchHome().getClass().getSimpleName());
    }
}
