package org.elroren.tcards.app.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.elroren.tcards.app.widget.LoadingDialog;

/**
 * Common base of the main tab fragments: the host activity and one loading dialog per fragment.
 */
public class BaseFragment extends Fragment {
	private LoadingDialog loadingDialog;

	/**
	 * The host activity; null while the fragment is not attached.
	 */
	public Activity getCurrentActivity() {
		return getActivity();
	}

	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		return loadingDialog;
	}
}
