/*
 * Turns encoded strings into plain text through a native library and keeps the results on one
 * shared object. The companion loads the library, hands out the single instance and forwards calls
 * to three native functions. On the first decrypt, initCipher fetches an IV and a key from the
 * native side and stores them, and every later decrypt reuses them. The cached getters decode
 * their value once and keep it while it is non-empty. A failed setup or a failed strict decrypt
 * ends the process through exitApp.
 */
package viet.dev.apps.sexygirlhd.secrets

import android.app.Activity
import android.content.Context
import android.util.Base64
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.system.exitProcess
import viet.dev.apps.sexygirlhd.PrefStore
import viet.dev.apps.sexygirlhd.ConfigKey
import viet.dev.apps.sexygirlhd.app.MyApplication

/**
 * State lives on the instance returned by getShared, so callers share one set of caches, key and
 * IV.
 */
class SecretUtils {

companion object {
    @Volatile
    private var instance: SecretUtils? = null

    /**
     * Runs when the companion is first used. A load failure is swallowed, so the external calls
     * below would then throw at call time, which decryptOrExit catches as a Throwable.
     */
    init {
        try {
            System.loadLibrary("native-helper")
        } catch (e: Throwable) {
        }
    }

/**
 * Double-checked locking: the volatile read skips the lock once the instance exists, and the
 * second null check inside the lock stops two threads from both creating one.
 */
@JvmStatic
    fun getShared(): SecretUtils {
        if (instance == null) {
            synchronized(SecretUtils::class.java) {
                if (instance == null) {
                    instance = SecretUtils()
                }
            }
        }
        return instance ?: SecretUtils()
    }

    /**
     * The three private wrappers pass their arguments straight to the native functions d, f and g.
     */
    private fun delegateDecrypt(context: Context, allowFallback: Boolean): String? {
        return d(context, allowFallback)
    }

    private fun delegateInit(context: Context, charset: Charset, cipherMode: Int, iv: String?): Array<Any?>? {
        return f(context, charset, cipherMode, iv)
    }

    private fun delegateCipher(data: ByteArray, key: SecretKeySpec, iv: IvParameterSpec, mode: Int): ByteArray? {
        return g(data, key, iv, mode)
    }

    // Implemented in the "native-helper" library; names are bound through JNI.
    @JvmStatic
    private external fun d(context: Context, allowFallback: Boolean): String?
    @JvmStatic
    private external fun f(context: Context, charset: Charset, cipherMode: Int, iv: String?): Array<Any?>?
    @JvmStatic
    private external fun g(data: ByteArray, key: SecretKeySpec, iv: IvParameterSpec, mode: Int): ByteArray?
}

/**
 * Three states: -1 means not yet checked, 0 means not a test device and 1 means a test device.
 * isTestDevice fills it in and setTestDeviceId resets it to -1.
 */
private var testDeviceState = -1
/**
 * Each cached field starts empty, and empty means "not decoded yet". An empty decrypt result is
 * therefore not kept, and the next call decodes again.
 */
private var cachedY = ""
private var cachedX = ""
private var cachedZ = ""
private var cachedA = ""
private var cachedU = ""
private var cachedE = ""
private var cachedG = ""
private var cachedF = ""
private var cachedC = ""
private var cachedD = ""
private var cachedV = ""
private var cachedW = ""
private var cachedN = ""
private var cachedO = ""
private var cachedP = ""
private var cachedQ = ""
private var cachedR = ""
private var cachedS = ""
private var cachedT = ""
private var cachedM = ""

private var storedTestDeviceId: String? = null

/**
 * Both are set together by initCipher from the native config and reused by every shared decrypt
 * after that.
 */
private var secretKeySpec: SecretKeySpec? = null
private var ivSpec: IvParameterSpec? = null
private var cachedH = ""

/**
 * Reads PrefStore lazily. A null result or an exception leaves the field null, so the next call
 * tries the store again.
 */
fun getTestDeviceId(): String? {
    if (storedTestDeviceId == null) {
        try {
            storedTestDeviceId = PrefStore.getInstance().getString(ConfigKey.ERC_ID_TEST_DEVICE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
    return storedTestDeviceId
}

/**
 * Changes only the in-memory value and does not write to PrefStore. The call to getTestDeviceId
 * may first load the stored value for the comparison. Returns false for null, empty or unchanged
 * input, and true after the state is reset for a fresh check.
 */
fun setTestDeviceId(deviceId: String?): Boolean {
    if (!deviceId.isNullOrEmpty() && deviceId != getTestDeviceId()) {
        storedTestDeviceId = deviceId
        testDeviceState = -1
        return true
    }
    return false
}

/**
 * Computes the answer once and caches it in testDeviceState.
 */
fun isTestDevice(context: Context): Boolean {
    if (testDeviceState == -1) {
        // The state is set to 0 before the scan, so a list with no match stays cached as "not a
        // test device".
        testDeviceState = 0
        val deviceId = getTestDeviceId()
        if (!deviceId.isNullOrEmpty()) {
            // Entries are separated by '$'; entries starting with '_' are ignored.
            val parts = Regex("\\$").split(deviceId, 0)
            if (!parts.isNullOrEmpty()) {
                for (part in parts) {
                    // Uses the non-strict decrypt, so an entry that fails to decode only gives ""
                    // and no exit. For example, "_a$b" skips "_a" and compares the decoded "b"
                    // with MyApplication.getDeviceId().
                    if (part.startsWith("_") || decryptOrExit(context, part, false) != MyApplication.getDeviceId()) continue
                    testDeviceState = 1
                    break
                }
            }
        }
    }
    return testDeviceState == 1
}

/**
 * Asks the native side only while the IV or the key is missing.
 */
private fun initCipher(context: Context) {
    if (ivSpec == null || secretKeySpec == null) {
        val config = delegateInit(
            context,
            StandardCharsets.UTF_8,
            -1,
            null
        )

        // This exit happens whatever flag the caller passed, including the non-strict path used by
        // isTestDevice.
        if (config == null || config.size != 2) {
            exitApp(context)
            return
        }

        // The native array holds the IV first and the key second. An element of the wrong type
        // leaves its field null, and decryptOrExit then returns "" without exiting.
        val first = config[0]
        if (first is IvParameterSpec) {
            ivSpec = first
        }

        val second = config[1]
        if (second is SecretKeySpec) {
            secretKeySpec = second
        }
    }
}

/**
 * Strict form: a failed decrypt ends the process.
 */
fun decrypt(context: Context, text: String): String {
    return decryptOrExit(context, text, true)
}

/**
 * Decodes the Base64 text and passes the bytes with the shared key and IV to the native cipher.
 * The result is read as UTF-8. When flag is true, a null native result or any exception calls
 * exitApp. When flag is false, the same failures only give "".
 */
fun decryptOrExit(context: Context, text: String, flag: Boolean): String {
    try {
        initCipher(context)
        // This early return skips exitApp even when flag is true.
        if (ivSpec == null || secretKeySpec == null) {
            return ""
        }

        // 0 is Base64.DEFAULT, and bad Base64 throws into the catch below.
        val decodeBase64 = Base64.decode(text, 0)

        // 2 equals Cipher.DECRYPT_MODE, and the same value is passed in isBlankAfterDecrypt.
        val cipherD =
            delegateCipher(decodeBase64, secretKeySpec!!, ivSpec!!, 2)
                ?: run {
            if (flag) {
                exitApp(context)
            }
            return ""
        }

        return String(cipherD, Charsets.UTF_8)
    } catch (t: Throwable) {
        t.printStackTrace()
        if (flag) exitApp(context)
    }
    return ""
}

/**
 * Finishes the activity when it is given one, then ends the process with status 0. Throwables
 * raised on the way are printed and not rethrown.
 */
fun exitApp(context: Context?) {
    try {
        if (context is Activity) {
            context.finish()
        }
        exitProcess(0)
    } catch (t: Throwable) {
        t.printStackTrace()
    }
}

fun getCachedY(context: Context): String {
    if (cachedY.isEmpty()) {
        cachedY = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedY
}

fun getCachedX(context: Context): String {
    if (cachedX.isEmpty()) {
        cachedX = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedX
}

fun getCachedZ(context: Context): String {
    if (cachedZ.isEmpty()) {
        cachedZ = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedZ
}

fun getCachedA(context: Context): String {
    if (cachedA.isEmpty()) {
        cachedA = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedA
}

fun getCachedU(context: Context): String {
    if (cachedU.isEmpty()) {
        cachedU = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedU
}

fun getCachedE(context: Context): String {
    if (cachedE.isEmpty()) {
        cachedE = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedE
}

fun getCombinedKey(context: Context, useAlt: Boolean): String {
    val n1 = getCachedE(context)
    val n2 = if (useAlt) getCachedI(context) else getCachedH(context)
    return n1 + n2
}

fun getCachedG(context: Context): String {
    if (cachedG.isEmpty()) {
        cachedG = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedG
}

/**
 * Stores its value in cachedF.
 */
fun getCachedIv(context: Context): String {
    if (cachedF.isEmpty()) {
        cachedF = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedF
}

fun getCachedC(context: Context): String {
    if (cachedC.isEmpty()) {
        cachedC = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedC
}

fun getCachedV(context: Context): String {
    if (cachedV.isEmpty()) {
        cachedV = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedV
}

fun getCachedW(context: Context): String {
    if (cachedW.isEmpty()) {
        cachedW = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedW
}

fun getCachedN(context: Context): String {
    if (cachedN.isEmpty()) {
        cachedN = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedN
}

fun getCachedO(context: Context): String {
    if (cachedO.isEmpty()) {
        cachedO = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedO
}

fun getCachedP(context: Context): String {
    if (cachedP.isEmpty()) {
        cachedP = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedP
}

fun getCachedQ(context: Context): String {
    if (cachedQ.isEmpty()) {
        cachedQ = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedQ
}

fun getCachedM(context: Context): String {
    if (cachedM.isEmpty()) {
        cachedM = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedM
}

/**
 * Not cached: each call goes to the native d.
 */
fun getNativeKey(context: Context, flag: Boolean): String? {
    return delegateDecrypt(context, flag)
}

private fun getCachedH(context: Context): String {
    if (cachedH.isEmpty()) {
        cachedH = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedH
}

private fun getCachedI(context: Context): String {
    if (cachedKeyI.isEmpty()) {
        cachedKeyI = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedKeyI
}

fun getCachedJ(context: Context): String {
    if (cachedKeyJ.isEmpty()) {
        cachedKeyJ = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedKeyJ
}

fun getCachedK(context: Context): String {
    if (cachedKeyK.isEmpty()) {
        cachedKeyK = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedKeyK
}

fun getCachedL(context: Context): String {
    if (cachedKeyL.isEmpty()) {
        cachedKeyL = decrypt(
            context = context,
            text = ""
        )
    }

    return cachedKeyL
}

/**
 * Returns true when the text decodes to null or "". Setting firstChar or a mode other than -1
 * makes it build its own key and IV from the native side. That config is never stored in the
 * shared fields.
 */
fun isBlankAfterDecrypt(context: Context, key: String, mode: Int, firstChar: String): Boolean {

    val decryptedString = if (firstChar.isNotEmpty() || mode != -1) {
        val config = delegateInit(
            context,
            StandardCharsets.UTF_8,
            mode,
            firstChar.takeIf { it.isNotEmpty() }
        )
        // A bad config ends the app and counts as blank.
        if (config == null || config.size != 2 || config[0] !is IvParameterSpec || config[1] !is SecretKeySpec) {
            exitApp(context)
            return true
        }
        // Base64 errors and cipher errors are both caught here and become null, which counts as
        // blank and causes no exit, unlike the strict path below.
        try {
            delegateCipher(
                Base64.decode(key, 0),
                config[1] as SecretKeySpec,
                config[0] as IvParameterSpec,
                2
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }?.let { String(it, Charsets.UTF_8) }
    } else {
        // The default mode -1 with no firstChar reuses the shared cipher, so a failure here exits
        // the process.
        decrypt(context, key)
    }

    return decryptedString.isNullOrEmpty()
}

/**
 * Forces initCipher and one strict decrypt ahead of time. The result is thrown away.
 */
fun warmUp(context: Context) {
    decrypt(
        context = context,
        text = ""
    )
}

private var cachedKeyK = ""
private var cachedKeyL = ""

private var cachedKeyI = ""
private var cachedKeyJ = ""
}
