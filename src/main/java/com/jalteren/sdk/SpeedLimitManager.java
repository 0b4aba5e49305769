package com.jalteren.sdk;

import com.jalteren.sdk.transport.RequestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SpeedLimitManager
 */
public class SpeedLimitManager
{
	protected static final Logger logger = LoggerFactory.getLogger(SpeedLimitManager.class);

	private final RequestBuilderFactory requestFactory;

	/**
	 * @see {@link SpeedLimitManager#SpeedLimitManager()}
	 */
	private SpeedLimitManager(RequestBuilderFactory requestFactory)
	{
		this.requestFactory = requestFactory;
	}

	/**
	 * Create new instance of the SpeedLimitManager using default parameters.</br>
	 * This constructor has a package modifier for internal usage.
	 */
	SpeedLimitManager()
	{
		// The default constructor gives this manager its own RequestBuilderFactory.
		this(new RequestBuilderFactory());
	}

	/**
	 * SpeedLimitManagerException
	 */
	public static final class SpeedLimitManagerException extends JalterenException
	{
		/**
		 * Codes 28000 and 28001 are registered once, when this exception class first loads.
		 */
		static
		{
			messages.put(28000, "The point supplied is invalid.");
			messages.put(28001, "The heading supplied is invalid.");
		}

		SpeedLimitManagerException(int code)
		{
			super(code);
		}

		SpeedLimitManagerException(String message, int code)
		{
			super(message, code);
		}
	}
}
