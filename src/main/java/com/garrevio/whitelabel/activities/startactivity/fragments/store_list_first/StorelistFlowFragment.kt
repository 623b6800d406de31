/*
 * Second page of the start pager. It lists the stores the view model filters for the chosen order
 * method and, once a tapped store is selected, starts MainActivity as a fresh task.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.util.ViewModelFactory

/** The start pager's store list: a tap on a store selects it and opens MainActivity. */
class StorelistFlowFragment : Fragment() {

    /**
     * Taken from the graph when the fragment is constructed; unlike most bindings it isn't wrapped
     * in DoubleCheck.
     */
    private val adapter: StoresAdapter = DI.getAppComponent().get(StoresAdapter::class.java)
    private lateinit var viewModel: StorelistFlowFragmentVM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.store_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory holds the graph's view-model map; the view model is scoped to this fragment
        // and outlives its views.
        viewModel = ViewModelProviders.of(this, DI.getAppComponent().get(ViewModelFactory::class.java))
            .get(StorelistFlowFragmentVM::class.java)
        val rvStores = view.findViewById<RecyclerView>(R.id.rvStores)
        rvStores.layoutManager = LinearLayoutManager(requireContext())
        rvStores.adapter = adapter
        adapter.setOnStoreClicked { viewModel.selectStore(it) }
        // Observed with the view's lifecycle, so the observer is dropped when the view is
        // destroyed.
        viewModel.storeSelected.observe(viewLifecycleOwner, Observer {
            val intent = Intent(requireActivity(), MainActivity::class.java)
            // Clearing the task finishes StartActivity, so back from MainActivity doesn't return
            // to the start pager.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each resume; in the pager this happens when the page becomes current, after
        // the order method may have changed.
        adapter.setStores(viewModel.stores())
    }
}
