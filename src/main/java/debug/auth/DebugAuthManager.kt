/*
 * Wraps a real AuthManager so that a MockedLoginState picked in debug builds can override what the
 * app sees about the user. Two background collectors rebuild one combined UserAccessData whenever
 * the real access data or the mocked state changes, and getAccessDataFlow publishes it. Each field
 * comes from an extension on MockedLoginState that returns a fixed value for the states it covers.
 * Otherwise it falls back to the real data, or to false or null when the real data is null. The
 * suspend calls and describeState reach the real manager only in REAL_STATE, but
 * getAccessManagementRequestBody always does.
 */
package debug.auth

import android.content.Intent
import app.auth.AuthManager
import app.auth.ManagerListener
import app.session.AccessManagementRequestBody
import debug.mocking.MockedLoginState
import debug.mocking.MockedLoginState.GIFT_ACCESS
import debug.mocking.MockedLoginState.IP_ACCESS
import debug.mocking.MockedLoginState.LOGGED_IN
import debug.mocking.MockedLoginState.LOGGED_OUT
import debug.mocking.MockedLoginState.READING_LIST_ACCESS
import debug.mocking.MockedLoginState.REAL_STATE
import debug.mocking.MockedLoginState.SUBSCRIBER_ACCESS
import debug.mocking.MockedLoginState.SUBSCRIBER_ACCESS_LIGHT
import debug.mocking.MockedLoginState.SUBSCRIBER_DEVICE_LIMIT_REACHED
import debug.mocking.MockedLoginStateHolder
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DebugAuthManager(private val realAuthManager: AuthManager) : AuthManager {

    /**
     * Used instead of the real manager's access data flow.
     *
     * Combines the real access data with the mocked state from [MockedLoginState].
     */
    private val userAccessFlow by lazy {
        // The seed value pairs the mocked state and real data current at first read, so
        // subscribers get a combined value even before either collector has emitted.
        MutableStateFlow(
            buildAccessData(
                MockedLoginStateHolder.stateFlow.value,
                realAuthManager.getAccessDataFlow().value
            )
        )
    }

    /**
     * The two collectors run independently, and the last one to emit sets the published value.
     * Each one reads the other source's latest value at that moment.
     */
    init {
        // Emit every update of the real access data
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            realAuthManager.getAccessDataFlow().collect {
                // Pairs each real update with the mocked state current at that time, so a chosen
                // mock stays applied. For example, under LOGGED_OUT a real login still publishes
                // isLoggedIn as false.
                val userAccessData = buildAccessData(MockedLoginStateHolder.currentState(), it)
                userAccessFlow.emit(userAccessData)
            }
        }

        // Emit every update of the mocked state
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            MockedLoginStateHolder.stateFlow.collect {
                // Each mocked state change starts a child coroutine on the main dispatcher, which
                // pairs the new state with the real manager's current value.
                launch(Dispatchers.Main) {
                    // Switching to IP_ACCESS publishes logged out, full and light access true, IP
                    // access true, name "Mocked test user" and email null. The device limit, gift
                    // and reading-list fields still follow the real data.
                    val userAccessData = buildAccessData(it, realAuthManager.getAccessDataFlow().value)
                    userAccessFlow.emit(userAccessData)
                }
            }
        }
    }

    override fun describeState(): String {
        // Only REAL_STATE returns the real description, and any mocked state yields a fixed text
        // in its place.
        return when (MockedLoginStateHolder.stateFlow.value) {
            MockedLoginState.REAL_STATE -> realAuthManager.describeState()
            else -> "No userinfo: JpAuthManager is in mocked state"
        }
    }

    override suspend fun attachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>) {
        // In a mocked state the call is only logged, and the real manager never receives the
        // reference.
        when (MockedLoginStateHolder.currentState()) {
            REAL_STATE -> realAuthManager.attachActivity(neededActivityFunctionsReference)
            else -> JPLog.f(
                tag = tag(),
                msg = "Login called on mocked JpAuthManager, nothing will happen"
            )
        }
    }

    override suspend fun detachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>) {
        when (MockedLoginStateHolder.currentState()) {
            REAL_STATE -> realAuthManager.detachActivity(neededActivityFunctionsReference)
            else -> JPLog.f(
                tag = tag(),
                msg = "Logout called on mocked JpAuthManager, nothing will happen"
            )
        }
    }

    override suspend fun refreshAccessRights() {
        // In a mocked state no refresh is requested, so the published value changes only when the
        // real flow emits on its own or the mock changes.
        when (MockedLoginStateHolder.currentState()) {
            REAL_STATE -> realAuthManager.refreshAccessRights()
            else -> JPLog.f(
                tag = tag(),
                msg = "Refresh accessRights called on mocked JpAuthManager, nothing will happen"
            )
        }
    }

    override suspend fun processAuthIntent(data: Intent?) {
        // An intent that arrives while a mock is active is logged and dropped, not stored.
        // Switching back to REAL_STATE later does not replay it.
        when (MockedLoginStateHolder.currentState()) {
            REAL_STATE -> realAuthManager.processAuthIntent(data)
            else -> JPLog.f(
                tag = tag(),
                msg = "handleAuthorizationResponse accessRights called on mocked JpAuthManager, nothing will happen"
            )
        }
    }

    private fun buildAccessData(
        mockedLoginState: MockedLoginState,
        realUserAccessData: UserAccessData?
    ): UserAccessData {
        // Arguments are passed by position, so their order must match the UserAccessData
        // constructor. Each helper handles a null real value by falling back to false or null, and
        // the SSO id falls back to a fixed text.
        return UserAccessData(
            mockedLoginState.isWaitingForAccessData(realUserAccessData),
            mockedLoginState.isLoggedIn(realUserAccessData),
            mockedLoginState.hasAccess(realUserAccessData),
            mockedLoginState.hasLightAccess(realUserAccessData),
            mockedLoginState.getNameOfUser(realUserAccessData),
            mockedLoginState.getEmail(realUserAccessData),
            mockedLoginState.isNotDeviceLimited(realUserAccessData),
            mockedLoginState.hasIpAccess(realUserAccessData),
            mockedLoginState.hasReadingListAccess(realUserAccessData),
            mockedLoginState.hasGiftAccess(realUserAccessData),
            mockedLoginState.getSsoId(realUserAccessData)
        )
    }

    override fun getAccessDataFlow(): StateFlow<UserAccessData> {
        return userAccessFlow
    }

    override suspend fun getAccessManagementRequestBody(): AccessManagementRequestBody? {
        // Delegates in every state, so the request body reflects the real session even while a
        // mock is active.
        return realAuthManager.getAccessManagementRequestBody()
    }

    private fun MockedLoginState.isWaitingForAccessData(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            // Only REAL_STATE can report waiting, so mocked states always present settled data.
            REAL_STATE -> realUserAccessData?.waitingForAccessDataGettingUpdated ?: false
            else -> false
        }
    }

    private fun MockedLoginState.isLoggedIn(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            // SUBSCRIBER_DEVICE_LIMIT_REACHED counts as logged in and IP_ACCESS does not. The
            // remaining states, such as REAL_STATE, GIFT_ACCESS and READING_LIST_ACCESS, fall
            // through to the real flag.
            LOGGED_IN, SUBSCRIBER_ACCESS, SUBSCRIBER_DEVICE_LIMIT_REACHED -> true
            LOGGED_OUT, IP_ACCESS -> false
            else -> realUserAccessData?.isLoggedIn ?: false
        }
    }

    private fun MockedLoginState.hasAccess(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            // SUBSCRIBER_ACCESS_LIGHT is denied full access here but granted light access in
            // hasLightAccess.
            SUBSCRIBER_ACCESS, SUBSCRIBER_DEVICE_LIMIT_REACHED, IP_ACCESS -> true
            SUBSCRIBER_ACCESS_LIGHT, LOGGED_IN, LOGGED_OUT -> false
            else -> realUserAccessData?.grantAccess ?: false
        }
    }

    private fun MockedLoginState.hasLightAccess(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            // Every state forced to full access also gets light access, and
            // SUBSCRIBER_ACCESS_LIGHT is added to them.
            SUBSCRIBER_ACCESS,
            SUBSCRIBER_DEVICE_LIMIT_REACHED,
            SUBSCRIBER_ACCESS_LIGHT,
            IP_ACCESS -> true
            LOGGED_IN, LOGGED_OUT -> false
            else -> realUserAccessData?.grantAccessLight ?: false
        }
    }

    private fun MockedLoginState.getNameOfUser(realUserAccessData: UserAccessData?): String? {
        return when (this) {
            // Mocked states show a fixed display name but, through getEmail, no email.
            REAL_STATE -> realUserAccessData?.nameOfUser
            else -> "Mocked test user"
        }
    }

    private fun MockedLoginState.getEmail(realUserAccessData: UserAccessData?): String? {
        return when (this) {
            REAL_STATE -> realUserAccessData?.emailOfUser
            else -> null
        }
    }

    private fun MockedLoginState.isNotDeviceLimited(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            // Fills the argument taken from the real hasDeviceLimitBeenReached.
            // SUBSCRIBER_DEVICE_LIMIT_REACHED gives true and SUBSCRIBER_ACCESS gives false, while
            // other states pass the real value through.
            SUBSCRIBER_ACCESS -> false
            SUBSCRIBER_DEVICE_LIMIT_REACHED -> true
            else -> realUserAccessData?.hasDeviceLimitBeenReached ?: false
        }
    }

    private fun MockedLoginState.hasGiftAccess(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            // The gift, IP and reading-list helpers each force true for a single state and
            // otherwise pass the real flag through. GIFT_ACCESS therefore leaves isLoggedIn and
            // hasAccess to the real data.
            GIFT_ACCESS -> true
            else -> realUserAccessData?.hasGiftAccess ?: false
        }
    }

    private fun MockedLoginState.hasIpAccess(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            IP_ACCESS -> true
            else -> realUserAccessData?.hasIPAccess ?: false
        }
    }

    private fun MockedLoginState.hasReadingListAccess(realUserAccessData: UserAccessData?): Boolean {
        return when (this) {
            READING_LIST_ACCESS -> true
            else -> realUserAccessData?.hasReadingListAccess ?: false
        }
    }

    private fun MockedLoginState.getSsoId(realUserAccessData: UserAccessData?): String {
        return when (this) {
            // The two fixed texts show where the SSO id came from: the first marks a null real
            // value, the second any mocked state.
            REAL_STATE -> realUserAccessData?.ssoId ?: "SSO FROM USER LIVE DATA IS NULL"
            else -> "SSO FROM FAKED LOGIN MANAGER"
        }

    }
}
