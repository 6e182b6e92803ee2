package com.renlerex.pet.vmeng;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
