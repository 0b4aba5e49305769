package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.model.response.SearchResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SearchManager
 */
public class SearchManager
{
	protected static final Logger logger = LoggerFactory.getLogger(SearchManager.class);
	private final RequestBuilderFactory requestFactory;

	/**
	 * @see {@link SearchManager#SearchManager()}
	 */
	private SearchManager(RequestBuilderFactory requestFactory)
	{
		this.requestFactory = requestFactory;
	}

	/**
	 * Create new instance of the SearchManager using default parameters.</br>
	 * This constructor has a package modifier for internal usage.
	 */
	SearchManager()
	{
		this(new RequestBuilderFactory());
	}

	/**
	 * Geocodes direction address. A geocode is an array of geographical coordinates.
	 *
	 * @param mGeocodeOptions - List of parameters for geocoding request.
	 * @param listener        - Callback class to receive response.
	 * @return handle to cancel the request.
	 */
	public ICancellable geocode(GeocodeOptions mGeocodeOptions, final ISearchResponseListener listener)
	{
		// Options and listener are checked before any request is built. A missing argument throws
		// a SearchManagerException at once and never reaches the listener.
		if (mGeocodeOptions == null)
		{
			throw JalterenException.optionsRequired().toSubclass(SearchManagerException.class);
		}
		if (listener == null)
		{
			throw JalterenException.callbackRequired().toSubclass(SearchManagerException.class);
		}
		// On success the listener gets only the result list. Transport failures arrive wrapped in
		// an Error through onError.
		return requestFactory.createBuilder(SearchResponse.class, new Listener<SearchResponse>()
		{
			@Override
			public final void onResponse(SearchResponse response)
			{
				listener.onResult(response.getResult());
			}
		}, new ErrorListener()
		{

			@Override
			public final void onErrorResponse(VolleyError error)
			{
				listener.onError(new Error(error));
			}
		})
				.setEndpoint(DefaultEndpointConfig.getInstance().getMosiV2ServiceUrl())
				.setApiName("forwardgeocode")
				.setParameter("address", mGeocodeOptions.address)
				.setParameter("locale", LocaleUtils.getLanguageTag(mGeocodeOptions.getLocale()))
				.tokenRequired(true)
				.build().execute();
	}

	/**
	 * Reverse geocodes specified geocode and a returns matching address.
	 *
	 * @param mReverseGeocodeOptions - List of parameters for reverse geocoding request.
	 * @param listener               - Callback class to receive result.
	 * @return handle to cancel the request.
	 */
	public ICancellable reverseGeocode(ReverseGeocodeOptions mReverseGeocodeOptions, final ISearchResponseListener listener)
	{
		// Same up-front checks as geocode: a null argument throws here instead of reaching the
		// listener.
		if (mReverseGeocodeOptions == null)
		{
			throw JalterenException.optionsRequired().toSubclass(SearchManagerException.class);
		}
		if (listener == null)
		{
			throw JalterenException.callbackRequired().toSubclass(SearchManagerException.class);
		}
		String point = mReverseGeocodeOptions.point.toQueryParam();
		return requestFactory.createBuilder(SearchResponse.class, new Listener<SearchResponse>()
		{
			@Override
			public final void onResponse(SearchResponse response)
			{
				listener.onResult(response.getResult());
			}
		}, new ErrorListener()
		{

			@Override
			public final void onErrorResponse(VolleyError error)
			{
				listener.onError(new Error(error));
			}
		})
				.setEndpoint(DefaultEndpointConfig.getInstance().getMosiV2ServiceUrl())
				.setApiName("reversegeocode")
				.setParameter("point", mReverseGeocodeOptions.point.toQueryParam())
				.setParameter("locale", LocaleUtils.getLanguageTag(mReverseGeocodeOptions.getLocale()))
				.tokenRequired(true)
				.build().execute();
	}

	/**
	 * Search base parameters
	 */
	abstract static class BaseOptions<T extends BaseOptions<T>>
	{
		protected Locale locale;

		/**
		 * When no locale was set on the options, the user's preferred locale is used. The request
		 * therefore always sends a locale parameter.
		 */
		protected final Locale getLocale()
		{
			if (locale != null)
			{
				return locale;
			} else
			{
				// taking a default locale
				return UserPreferences.getPreferredLocale();
			}
		}
	}

	/**
	 * ISearchResponseListener
	 */
	public interface ISearchResponseListener extends IDataResponseListener<List<LocationMatch>>
	{
		/* empty */
	}

	/**
	 * GeocodeOptions
	 */
	public static class GeocodeOptions extends BaseOptions<GeocodeOptions>
	{
		String address;

		public GeocodeOptions(String address)
		{
			setAddress(address);
		}

		/**
		 * A null or empty address throws code 18002 and keeps any earlier address. Because the
		 * constructor goes through here, a GeocodeOptions never holds an empty address.
		 */
		public GeocodeOptions setAddress(String address)
		{
			if (!TextUtils.isEmpty(address))
			{
				this.address = address;
			} else
			{
				throw new SearchManagerException(18002);
			}
			return this;
		}

		@Override
		public String toString()
		{
			return getClass().getSimpleName() + "{"
					+ "address='" + address + '\''
					+ ", locale=" + locale
					+ '}';
		}
	}

	/**
	 * ReverseGeocodeOptions
	 */
	public static class ReverseGeocodeOptions extends BaseOptions<ReverseGeocodeOptions>
	{
		GeoPoint point;

		public ReverseGeocodeOptions(GeoPoint point)
		{
			setPoint(point);
		}

		/**
		 * A point failing GeoPoint.isValid throws code 18000. A constructed ReverseGeocodeOptions
		 * therefore always holds a point that passed the check.
		 */
		public ReverseGeocodeOptions setPoint(GeoPoint point)
		{
			if (GeoPoint.isValid(point))
			{
				this.point = point;
			} else
			{
				throw new SearchManagerException(18000);
			}

			return this;
		}

		@Override
		public String toString()
		{
			return getClass().getSimpleName() + "{"
					+ "point=" + point.toQueryParam()
					+ ", locale=" + locale
					+ '}';
		}
	}

	/**
	 * SearchManagerException
	 */
	public static final class SearchManagerException extends JalterenException
	{
		/**
		 * Runs once, on first load of this class, and adds the 18000 range codes to the inherited
		 * messages table.
		 */
		static
		{
			messages.put(18000, "The point supplied is invalid.");
			messages.put(18002, "The search query must not be null or an empty string.");
			messages.put(18003, "The provided radius must be greater than 0.");
		}

		SearchManagerException(int code)
		{
			super(code);
		}

		SearchManagerException(String message, int code)
		{
			super(message, code);
		}
	}
}
