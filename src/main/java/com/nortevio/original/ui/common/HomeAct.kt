/*
 * Home screen behind a navigation drawer. Every item first closes the drawer. The staff-list item
 * navigates the home nav host to the user list, and sign-out hands the injected ApiService to
 * SessionStarter. Injection runs before super.onCreate, as dagger-android expects for activities.
 */
package com.nortevio.original.ui.common

import android.os.Bundle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.nortevio.original.R
import com.nortevio.original.common.BaseAct
import com.nortevio.original.services.api.ApiService
import com.nortevio.original.utils.SessionStarter
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_home.*

class HomeAct : BaseAct() {

    @Inject
    lateinit var apiService: ApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        navView.setNavigationItemSelectedListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            when (it.itemId) {
                R.id.menuStaffList -> findNavController(R.id.navHostHome).navigate(R.id.listUserFragment)
                R.id.menuSignOut -> SessionStarter.start(this, apiService)
            }
            // Returning true marks the tapped item as selected in the drawer.
            true
        }
    }

    fun getDrawerLayout(): DrawerLayout = drawerLayout

    override fun onRefresh() {}
}
