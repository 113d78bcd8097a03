/*
 * Outcome codes for server replies, with two mappings: one from a login-style result made of an
 * ID, an activation flag and an error code, and one from a registration error code alone.
 */
package com.fenvoza.mta.model;

public enum ResponseStatus {
    Undefined,
    InternalError,
    ServerError,
    UnknownCompany,
    AlreadyRegistered,
    Registered,
    NotActivated,
    NotRegistered,
    SignedUp,
    WrongPassword,
    MissingLoginParameters;

    /**
     * Error -99 is checked first. Then id -1 gives NotRegistered, a positive activated id gives
     * SignedUp, 0 gives WrongPassword, any other positive id gives NotActivated, and anything
     * below -1 gives Undefined; for example, id 7 when not activated gives NotActivated.
     */
    public static ResponseStatus getStatus(long id, boolean isActivated, int errorCode) {
        switch (errorCode) {
            case -99:
                return ServerError;
            default:
                break;
        }
        if (id == -1L) {
            return NotRegistered;
        }
        if (id > 0 && isActivated) {
            return SignedUp;
        }
        if (id == 0) {
            return WrongPassword;
        }
        if (id > -1) {
            return NotActivated;
        }

        return Undefined;
    }

    public static ResponseStatus getStatus(int errorCode) {
        switch (errorCode) {
            case -2:
                return UnknownCompany;
            case -1:
                return AlreadyRegistered;
            case 0:
                return Registered;
            case -99:
                return ServerError;
            default:
                return Undefined;
        }
    }
}
