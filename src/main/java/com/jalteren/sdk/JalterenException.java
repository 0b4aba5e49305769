package com.jalteren.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class for all JALTEREN exceptions. The value returned by {@link #getErrorCode()} indicates
 *      a specific error code value.
 */
public class JalterenException extends RuntimeException {
    
    private final static Logger logger = LoggerFactory.getLogger(JalterenException.class);
    
    /**
     * When the SDK is not properly initialized before attempting to use it.
     */
    protected static final int SDK_NOT_READY = 1000;

    /**
     * When an options parameter is null.
     */
    protected static final int OPTIONS_REQUIRED = 1001;

    /**
     * When a callback is null.
     */
    protected static final int CALLBACK_REQUIRED = 1002;

    /**
     * A parameter is required and cannot be null or empty.
     */
    protected static final int PARAMETER_REQUIRED = 1003;

    /**
     * A geographical location with invalid value.
     */
    protected static final int GEOPOINT_INVALID = 1004;

    /**
     * a feature is currently unavailable in the SDK.
     */
    protected static final int NO_SUPPORT = 1005;
    
    /**
     * The server returned a response that cannot be parsed.
     */
    protected static final int INVALID_RESPONSE = 1006;
    
    /**
     * RequestExecutor is not initialised
     */
    public static final int REQUEST_EXECUTOR_NOT_INITIALISED = 12000;
    
    /**
     * The map of error code to error messages.
     */
    protected static final SparseArray<String> messages = new SparseArray<String>();

    static {
        // Subclasses add their own codes to this shared map in their static initializers. A
        // subclass code therefore has text only once that subclass has been initialized; before
        // that it resolves to "Unknown error code".
        messages.put(SDK_NOT_READY, "SDK is not initialized.");
        messages.put(CALLBACK_REQUIRED, "Callback / listener parameter is required.");
        messages.put(OPTIONS_REQUIRED, "Options parameter is required.");
        messages.put(PARAMETER_REQUIRED, "Parameter is null or empty.");
        messages.put(GEOPOINT_INVALID, "Invalid geopoint value.");
        messages.put(NO_SUPPORT, "This API is not currently supported.");
        messages.put(INVALID_RESPONSE, "Received invalid response.");
        messages.put(REQUEST_EXECUTOR_NOT_INITIALISED,"RequestExecutor is not initialised!");
    }

    /**
     * The error code.
     */
    private final int errorCode;

    /**
     * Constructs a new {@link JalterenException} with the specified error code.
     *
     * @param errCode the error code associated with this exception.
     */
    public JalterenException(final int errCode) {
        // The message is resolved when the exception is built, so a code registered afterwards
        // does not change it.
        super(messageFor(errCode));
        errorCode = errCode;
    }

    /**
     * Constructs a new {@link JalterenException} with an overridden error message. The specified error
     *      code will be attached.
     *
     * @param message the error message to be used for this exception.
     * @param errCode the error code to be associated with this exception.
     */
    public JalterenException(final String message, final int errCode) {
        super(message);
        errorCode = errCode;
    }

    /**
     * The value of the error code for this exception, as in
     *      {@link #JalterenException(int) )} or {@link #JalterenException(String, int)}
     *
     * @return the error code.
     */
    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Lookup the error message for the specified error code. Returns a generic message if the
     * messages collection doesn't have an entry for the given error code.
     *
     * @param forCode the code for which to get the message.
     * @return the message associated with errCode.
     */
    private static String messageFor(final int forCode) {
        // A missing or empty entry falls back to a generated text, for example code 9999 gives
        // "Unknown error code: 9999.", formatted in the default locale.
        final String msg = messages.get(forCode, null);
        return TextUtils.isEmpty(msg) ? String.format(
                Locale.getDefault(), "Unknown error code: %d.", forCode) : msg;
    }

    /**
     * Creates a {@link VolleyError} from the specified error code.
     * @param forCode the error code.
     * @return a new instance of {@link VolleyError}.
     */
    public static VolleyError getVolleyError(final int forCode) {
        // This gives Volley error listeners the same message text the SDK exceptions use.
        return new VolleyError(messageFor(forCode));
    }

    /**
     * Creates a new exception for required options.
     *
     * @return the new {@link JalterenException} instance.
     */
    static JalterenException optionsRequired() {
        return new JalterenException(OPTIONS_REQUIRED);
    }

    /**
     * Creates a new exception for a required callback.
     *
     * @return a new {@link JalterenException} instance.
     */
    static JalterenException callbackRequired() {
        return new JalterenException(CALLBACK_REQUIRED);
    }

    /**
     * Creates a new {@link JalterenException} for a missing required parameter.
     *
     * @param parameterName the name of the missing parameter. This value will be joined to the
     *                      message from the SDK.
     *
     * @return a new {@link com.jalteren.sdk.JalterenException} instance.
     */
    static JalterenException parameterRequired(final String parameterName) {
        // The override appends the parameter name, for example "Parameter is null or empty.
        // Parameter: 'units'.". toSubclass copies getMessage(), so the name carries over to the
        // converted exception.
        return new JalterenException(PARAMETER_REQUIRED) {
            @Override
            public final String getMessage() {
                return String.format("%s Parameter: '%s'.", super.getMessage(), parameterName);
            }
        };
    }

    /**
     * Attempts to coerce the exception instance to the specified Type.
     *
     * @param clazz  the type to which <code>this</code> should be coerced.
     * @param <T>    the type to which the result will be cast.
     * @return the exception as an instance of <code>T</code>, or <code>null</code> if coersion was
     * not possible.
     */
    @SuppressWarnings("unchecked")
    final <T extends JalterenException> T toSubclass(Class<T> clazz) {
        // The target class needs a (String, int) constructor, which setAccessible allows to be
        // package-private. Any reflection failure returns null, and a caller that throws that null
        // raises a NullPointerException instead.
        T e = null;
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor(String.class, int.class);
            ctor.setAccessible(true);
            e = ctor.newInstance(getMessage(), getErrorCode());
        } catch (Exception e2) {
            // failure due to reflection problem, return null.
        }

        return e;
    }
}
