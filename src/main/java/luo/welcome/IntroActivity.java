/*
 * Runs the first-run intro on BaseAppIntro. onCreate adds six welcome fragments in display order.
 * Skip and done each call the base handler first and then finish the activity, so either one ends
 * the intro.
 */
package luo.welcome;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The first-run intro: six welcome pages; skip and done close it.
 */
public class IntroActivity extends BaseAppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(new WelcomeFragment0());
        addSlide(new WelcomeFragment1());
        addSlide(new WelcomeFragment2());
        addSlide(new WelcomeFragment3());
        addSlide(new WelcomeFragment4());
        addSlide(new WelcomeFragment5());
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
