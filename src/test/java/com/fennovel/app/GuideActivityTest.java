package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.XmlUtils;
import com.fennovel.app.hedingding.regist.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The first-start guide, reached by its manifest entry: four pages, dots that follow, a start button. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static int dotRes(ViewGroup pDots, int pIndex) {
        return shadowOf(((ImageView) pDots.getChildAt(pIndex)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesDotsAndTheStartButtonLeadToRegistration() throws Exception {
        try (InputStream vIn = RuntimeEnvironment.getApplication().getAssets().open("language/zh_ALL.xml")) {
            LanguageUtil.setInstance(XmlUtils.xmlToMap(vIn));
        }
        SharedPre vSp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        vSp.saveJustInstall(true);
        GuideActivity vGuide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager vPager = (ViewPager) vGuide.findViewById(R.id.viewpager_guide);
        ViewGroup vDots = (ViewGroup) vGuide.findViewById(R.id.lin_viewgroup);
        assertEquals(4, vPager.getAdapter().getCount());
        assertEquals(4, vDots.getChildCount());
        assertEquals(R.drawable.page_indicator_focused, dotRes(vDots, 0));
        assertEquals(R.drawable.page_indicator, dotRes(vDots, 1));

        vPager.setCurrentItem(1);
        assertEquals(R.drawable.page_indicator, dotRes(vDots, 0));
        assertEquals(R.drawable.page_indicator_focused, dotRes(vDots, 1));
        assertEquals(View.VISIBLE, vDots.getVisibility());
        vPager.setCurrentItem(3);
        assertEquals(View.INVISIBLE, vDots.getVisibility());

        Button vStart = (Button) vGuide.findViewById(R.id.into_main_activity);
        assertEquals("立即使用", vStart.getText().toString());
        vStart.performClick();
        assertEquals(RegistActivity.class.getName(),
                shadowOf(vGuide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vGuide.isFinishing());
        assertFalse(vSp.getJustInstall());
    }
}
