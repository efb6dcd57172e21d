/*
 * Signals forbidden access to the endpoint named by serviceId, as an IOException.
 */
package com.seltavan.apibase.exceptions

class ForbiddenAccessException(serviceId: String) : ApiAccessErrorException(serviceId)
