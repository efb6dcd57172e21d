/*
 * Signals that the endpoint named by serviceId was not found, as an IOException.
 */
package com.seltavan.apibase.exceptions

class PageNotFoundException(serviceId: String) : ApiAccessErrorException(serviceId)
