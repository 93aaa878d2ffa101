package unnamed

import kotlin.coroutines.Continuation

/**
 * A RegistrationRequest built with named arguments (Kotlin can't name a Java constructor's
 * parameters): trafficType is the last sync time, transactionId the device key, orderId the key id.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun RegistrationRequest(trafficType: String?, apiClient: ApiClient, transactionId: String, orderId: String, paymentKey: Nothing?) =
    RegistrationRequest(trafficType, apiClient, transactionId, orderId, null as Continuation<*>?)
