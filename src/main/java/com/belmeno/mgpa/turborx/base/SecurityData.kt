package com.belmeno.mgpa.turborx.base

/**
 * The encrypted part of a provider's announcement (secData), as SecurityManager reads it.
 */
class SecurityData {
    var programVersion: String = ""
    var sourceVersion: String = ""
    var pkg: String = ""
    var fingerprint: String = ""
    var uuid: String = ""
    var sign: String = ""
}
