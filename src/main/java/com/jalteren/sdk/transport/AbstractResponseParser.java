/*
 * Turns a Volley network response into an entity: parse() decodes the body bytes to a string,
 * hands it to the subclass's parseBody, then checks the entity's status id to choose between
 * postParse and an error. Every failure reaches the caller as a Volley error thrown unchecked. The
 * entity from the most recent call is also kept in the parsed field.
 */
package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalteren.sdk.Charsets;
import com.jalteren.sdk.model.IEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for response parsers that can be used in Volley calls.
 */
public abstract class AbstractResponseParser<T extends IEntity> implements ResponseParser<T> {
    private static final Logger logger = LoggerFactory.getLogger(AbstractResponseParser.class);

    protected final Class<T> entityClass;
    /**
     * Set by each parse() call and returned from it, so one instance holds only the latest result.
     */
    protected T parsed;

    protected AbstractResponseParser(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public final T parse(final NetworkResponse networkResponse) {
        try {
            try {
                final String charset;
                // The gzip branch appends to this empty string, while the other branch replaces
                // it.
                String bodyString = "";
                // check if necessary to use gzip to decompress the stream
                if (networkResponse.headers.containsKey("Content-Encoding")
                        && networkResponse.headers.get("Content-Encoding").equalsIgnoreCase("gzip")) {
                    // The header key is looked up exactly as written, but its value is compared
                    // ignoring case. Compressed bodies are always decoded as UTF-8 and read line
                    // by line, so line terminators do not appear in bodyString.
                    final GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(networkResponse.data));
                    final InputStreamReader reader = new InputStreamReader(is, Charsets.UTF_8);
                    final BufferedReader in = new BufferedReader(reader);
                    String readed;
                    while ((readed = in.readLine()) != null) {
                        bodyString += readed;
                    }
                    reader.close();
                    in.close();
                    is.close();
                } else {
                    // Uncompressed bodies use the charset named in the Content-Type header, with
                    // Volley's default when none is given.
                    charset = HttpHeaderParser.parseCharset(networkResponse.headers);
                    bodyString = new String(networkResponse.data, charset);
                }

                // A null return from parseBody fails at the status check below and becomes a
                // ParseError through the generic catch.
                parsed = parseBody(bodyString);

                // Status 0 means success and runs postParse. Integer.MIN_VALUE becomes a
                // ParseError holding the raw response. Any other value becomes a ServerException
                // carrying the entity's status id and text.
                if (parsed.getStatusId() != 0) {
                    if (parsed.getStatusId() == Integer.MIN_VALUE) {
                        // this status is reported as a parse error carrying the response
                        throw new ParseError(networkResponse);
                    } else {
                        throw new ServerException(parsed.getStatusId(), parsed.getStatusText());
                    }
                } else {
                    parsed.postParse();
                }
            } catch (final VolleyError volleyError) {
                // Volley errors pass through unchanged, so the generic catch below does not wrap
                // them a second time.
                throw volleyError;
            } catch (final Exception e) {
                throw new ParseError(e);
            }
            return parsed;
        } catch (final Throwable thrown) {
            // Whatever was caught, including Errors and RuntimeExceptions, leaves parse() as the
            // same object without a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    protected abstract T parseBody(String bodyString);

    // rethrows checked Volley errors without declaring them
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // E is erased at runtime, so the cast never fails and the original throwable is thrown.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (E) thrown;
    }

}
