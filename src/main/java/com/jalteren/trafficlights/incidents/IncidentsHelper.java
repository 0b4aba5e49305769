/*
 * Declares a final class with no members, so it carries no state or behaviour.
 */
package com.jalteren.trafficlights.incidents;

public final class IncidentsHelper
{
}
