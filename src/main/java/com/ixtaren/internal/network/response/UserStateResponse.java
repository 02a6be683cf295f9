package com.ixtaren.internal.network.response;

/**
 * The reply to a ping: the user's state.
 */
public final class UserStateResponse extends BasePilgrimResponse {
}
