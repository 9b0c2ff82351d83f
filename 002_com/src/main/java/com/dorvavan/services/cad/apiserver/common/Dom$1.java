/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorvavan.services.cad.apiserver.common;


class Dom$1
{
}
