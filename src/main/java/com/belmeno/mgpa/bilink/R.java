package com.belmeno.mgpa.bilink;

public final class R {
    private R() {
    }
}
