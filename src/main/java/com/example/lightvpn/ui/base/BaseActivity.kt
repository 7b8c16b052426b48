/*
 * A base Compose activity that records each live instance in a shared static stack and wraps every
 * screen in a full-screen background image. Subclasses can override the TopView, LoadingMask and
 * loadingAfterJob hooks. onCreate pushes the activity's weak reference and onDestroy removes that
 * same reference. showLoadingMask either shows a white "Ads Loading" overlay, which calls
 * loadingAfterJob after 1.5 seconds and then hides itself, or calls loadingAfterJob at once.
 */
package com.example.lightvpn.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import com.example.lightvpn.R
import com.example.lightvpn.provider.DataSourceProvider
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference
import java.util.Stack

open class BaseActivity:ComponentActivity() {
    companion object  {
        // Weak references to every live activity, in creation order
        val activitys:Stack<WeakReference<Activity>> = Stack()
        fun pushTask(task: WeakReference<Activity>?) {
            activitys.push(task)
        }
        /**
         * Stack.remove compares WeakReference objects by identity, so only the exact reference
         * pushed earlier is removed, which is why each activity keeps it in activityWR.
         */
        fun removeTask(task: WeakReference<Activity>?) {
            activitys.remove(task)
        }
    }
    private var activityWR:WeakReference<Activity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the status and navigation bars, which SystemBarTheme makes
        // transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        activityWR = WeakReference(this)
        pushTask(activityWR)
    }

    fun setContent(
        systemBarTheme: @Composable () -> Unit = {},
        content: @Composable () -> Unit
    ) {
        // The named parent argument selects the ComponentActivity setContent extension rather than
        // this overload, so the call does not recurse.
        this.setContent(
            parent = null,
            content = {

                systemBarTheme()

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.bg_two),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                        content()
                    }
                    // Box draws its children in order, so TopView and LoadingMask are layered over
                    // the screen content.
                    TopView()
                    LoadingMask()
                }
            }
        )
    }

    /**
     * Held in Compose state so that changing it recomposes LoadingMask and shows or removes the
     * overlay.
     */
    private var loadingMask by mutableStateOf(false)
    @Composable
    open fun TopView(){

    }

    @Composable
    open fun LoadingMask(){
        if (loadingMask)
            Box(
                modifier = Modifier
                    .zIndex(99f)
                    .fillMaxSize()
                    .background(Color.White)
            ){
                val ads = remember {
                    mutableStateOf("Ads Loading")
                }
                // Keyed on Unit, so it runs once each time the overlay enters composition and is
                // cancelled if the overlay leaves first.
                LaunchedEffect(Unit) {
                    delay(1500)
                    loadingAfterJob()
                    loadingMask = false
                }
                LaunchedEffect(Unit) {
                    // Six 400 ms steps take 2.4 s in all, so the 1.5 s effect usually removes the
                    // overlay while the dots are still cycling. The dot count follows it % 3, so
                    // it=3 shows one dot again.
                    for (it in 0..5){
                        when (it % 3){
                            0 ->{
                                ads.value = "Ads Loading."
                            }
                            1 ->{
                                ads.value = "Ads Loading.."
                            }
                            else ->{
                                ads.value = "Ads Loading..."
                            }
                        }
                        delay(400)
                    }
                }
                Text(text = ads.value, modifier = Modifier.align(Alignment.Center), fontSize = 20.sp)
            }
    }

    fun showLoadingMask(){
        // Either branch ends in loadingAfterJob: after the timed overlay when this returns true,
        // or immediately when it returns false.
        if (DataSourceProvider.getLoadingBtn())
            loadingMask = true
        else
            loadingAfterJob()
    }


    /**
     * reified is required so that T::class.java can be read inside the inline body.
     */
    inline fun<reified T:Activity> jumpActivity(){
        startActivity(Intent(this, T::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        removeTask(activityWR)
    }

    open fun loadingAfterJob(){

    }

}

@Composable
fun SystemBarTheme() {
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(Color.Transparent, true)
    systemUiController.setNavigationBarColor(
        color = Color.Transparent,
        darkIcons = true,
        navigationBarContrastEnforced = false
    )
}
