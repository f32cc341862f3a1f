/*
 * Supplies one static intro page built entirely from its layout resource; the fragment keeps no
 * state and reacts to nothing.
 */
package luo.welcome;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import luo.speedometergpspro.R;

public class WelcomeFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_fragment1, container, false);
    }
}
