/*
 * Three storage choices, one of them UNSPECIFIED.
 */
package com.lorvidex.micoach.client.store.domain.user;

/**
 * Where the narration media is kept.
 */
public enum MediaStorageLocation {
    UNSPECIFIED,
    INTERNAL,
    SD_CARD
}
