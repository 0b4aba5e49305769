/*
 * Lets response types expose the Credentials they carry through one shared accessor.
 */
package com.jalteren.sdk.authentication;

interface TokenProvider
{
    Credentials getToken();
}
