/*
 * Defines how interactive ad actions are built and report back. ActionFactory turns ActionTypeData
 * into a concrete action according to its id. The caller then runs the action with start(). The
 * action reports finish, internal events, tracking and coupon decisions through a listener it
 * holds only weakly.
 */
package com.obleno.interactivead.internal.action

import android.net.Uri
import com.obleno.interactivead.InteractivityEvent
import com.obleno.interactivead.internal.model.ActionTypeData
import com.obleno.obfuscated.actions.BrowseAction
import com.obleno.obfuscated.actions.CalendarAction
import com.obleno.obfuscated.actions.CallAction
import com.obleno.obfuscated.actions.DownloadImageFileAction
import com.obleno.obfuscated.actions.DownloadPassFileAction
import com.obleno.obfuscated.actions.NavigateAction
import com.obleno.obfuscated.actions.PermissionAction
import com.obleno.obfuscated.actions.PlayMediaFileAction
import com.obleno.obfuscated.actions.SendEmailAction
import com.obleno.obfuscated.actions.SkipAction
import com.obleno.obfuscated.tracking.TrackEvent
import java.lang.ref.WeakReference

internal interface Action {
  val actionTypeData: ActionTypeData

  /**
   * Held weakly so an action does not keep its listener alive. Once the listener is collected,
   * callbacks cannot reach it.
   */
  var listener: WeakReference<ActionListener>?

  interface ActionListener {
    fun shouldOverrideCouponPresenting(sourceURL: Uri): Boolean
    fun actionDidFinish(action: Action)
    fun actionInternalEvent(action: Action, event: InteractivityEvent)
    fun actionTrackEvent(action: Action, trackEvent: TrackEvent, params: Map<String, String>? = null)
  }

  internal class ActionFactory {
    /**
     * Returns null when data is null, or when its id has no branch here, as with
     * IN_APP_NOTIFICATION_DISMISS and NONE.
     */
    fun build(data: ActionTypeData?): Action? = when (data?.id) {
      ActionId.BROWSE -> BrowseAction(data)
      ActionId.PLAY_MEDIA_FILE -> PlayMediaFileAction(data)
      ActionId.CALL -> CallAction(data)
      ActionId.SEND_EMAIL -> SendEmailAction(data)
      ActionId.NAVIGATE -> NavigateAction(data)
      ActionId.DOWNLOAD_IMAGE_FILE -> DownloadImageFileAction(data)
      ActionId.DOWNLOAD_PASS_FILE -> DownloadPassFileAction(data)
      ActionId.CALENDAR -> CalendarAction(data)
      ActionId.SKIP -> SkipAction(data)
      ActionId.PERMISSION -> PermissionAction(data)
      else -> null
    }
  }

  fun start()

  /**
   * Each constant carries the string form of an action kind.
   */
  enum class ActionId(val value: String) {
    BROWSE("browse"),
    CALENDAR("calendar"),
    CALL("call"),
    DOWNLOAD_IMAGE_FILE("downloadImageFile"),
    DOWNLOAD_PASS_FILE("downloadPassFile"),
    NAVIGATE("navigate"),
    PERMISSION("permission"),
    PLAY_MEDIA_FILE("playMediaFile"),
    SEND_EMAIL("sendEmail"),
    SKIP("skip"),
    IN_APP_NOTIFICATION_DISMISS("in-app-notification-dismiss"),
    NONE("none")
  }
}
