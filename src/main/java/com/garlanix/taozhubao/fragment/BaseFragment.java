/*
 * Base class whose subclasses share a private "user" preferences store, opened once per fragment.
 */
package com.garlanix.taozhubao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garlanix.taozhubao.util.zShareFileUtils;

public class BaseFragment extends Fragment {
	protected zShareFileUtils userUtils;// 用到shareFile，initSharePre always in onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses read userUtils in onCreateView and later, so their onCreate must call super
		// first or the field is still null.
		userUtils = new zShareFileUtils();
		userUtils.initSharePre(getActivity(), "user", Context.MODE_PRIVATE);
	}
}
