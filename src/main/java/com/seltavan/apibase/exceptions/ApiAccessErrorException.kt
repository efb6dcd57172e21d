package com.seltavan.apibase.exceptions

import java.io.IOException

/**
 * An exception to indicate that the access to the server has not been done successfully.
 * @param serviceId An identifier of the endpoint that failed
 */
abstract class ApiAccessErrorException(val serviceId: String): IOException()
