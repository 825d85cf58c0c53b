/*
 * Base fragment that keeps the Context from onAttach and caches its inflated root view, so
 * initView runs once per instance while initData runs on every onViewCreated.
 */
package com.bratalia.puzzle.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    var rootView: View? = null

    lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun getContext(): Context {
        return mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // On later onCreateView calls, the cached rootView is returned without a new inflation.
        if(rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)

            initView()
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }
}
