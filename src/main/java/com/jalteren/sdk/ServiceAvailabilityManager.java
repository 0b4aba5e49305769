/*
 * Declares only the exception type for service availability errors, whose class initializer
 * registers the single code 17000 with its message in the inherited messages table.
 */
package com.jalteren.sdk;

/**
 * Service availability manager.
 */
public class ServiceAvailabilityManager
{
	/**
	 * ServiceAvailabilityManagerException
	 */
	public static final class ServiceAvailabilityManagerException extends JalterenException
	{
		static
		{
			messages.append(17000, "Invalid country code.");
		}

		ServiceAvailabilityManagerException(int code)
		{
			super(code);
		}

		ServiceAvailabilityManagerException(String message, int code)
		{
			super(message, code);
		}
	}
}
