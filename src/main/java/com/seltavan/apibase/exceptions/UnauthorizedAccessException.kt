/*
 * Signals unauthorized access to the endpoint named by serviceId, as an IOException.
 */
package com.seltavan.apibase.exceptions

class UnauthorizedAccessException(serviceId: String) : ApiAccessErrorException(serviceId)
