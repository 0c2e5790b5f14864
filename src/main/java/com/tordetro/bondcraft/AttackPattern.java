/*
 * Holds one attack's id, animation name, reach, windup, animation and cooldown tick counts, hit
 * frames, and an optional hit-box size with its origin. The two shorter constructors fill all four
 * size fields with USE_SIZE_DEFAULT and the origin with BODY_FRONT. Every path then reaches the
 * compact constructor, which normalizes hitFrames and hitOrigin.
 */
package com.tordetro.bondcraft;

import java.util.List;

public record AttackPattern(
        String id,
        String animationName,
        double reach,
        int windupTicks,
        int totalAnimTicks,
        int cooldownTicks,
        List<HitFrame> hitFrames,
        double attackWidth,
        double attackHeight,
        double verticalRange,
        double hitBoxOffset,
        HitOrigin hitOrigin) {
    /**
     * Sentinel -1 that marks a size field as not given; the seven-argument constructor stores it
     * in all four size fields.
     */
    public static final double USE_SIZE_DEFAULT = -1.0;

    public enum HitOrigin {
        BODY_FRONT,
        ENTITY_CENTER
    }

    public AttackPattern(
            String id,
            String animationName,
            double reach,
            int windupTicks,
            int totalAnimTicks,
            int cooldownTicks,
            List<HitFrame> hitFrames) {
        this(
                id,
                animationName,
                reach,
                windupTicks,
                totalAnimTicks,
                cooldownTicks,
                hitFrames,
                USE_SIZE_DEFAULT,
                USE_SIZE_DEFAULT,
                USE_SIZE_DEFAULT,
                USE_SIZE_DEFAULT,
                HitOrigin.BODY_FRONT);
    }

    public AttackPattern(
            String id,
            String animationName,
            double reach,
            int windupTicks,
            int totalAnimTicks,
            int cooldownTicks,
            List<HitFrame> hitFrames,
            double attackWidth,
            double attackHeight,
            double verticalRange,
            double hitBoxOffset) {
        this(
                id,
                animationName,
                reach,
                windupTicks,
                totalAnimTicks,
                cooldownTicks,
                hitFrames,
                attackWidth,
                attackHeight,
                verticalRange,
                hitBoxOffset,
                HitOrigin.BODY_FRONT);
    }

    public AttackPattern {
        // List.copyOf throws NullPointerException for a null list or null element, and it makes
        // later changes to the caller's list invisible to this record.
        hitFrames = List.copyOf(hitFrames);
        // A null origin, possible only through the canonical constructor, is replaced so that
        // hitOrigin is never null.
        if (hitOrigin == null) {
            hitOrigin = HitOrigin.BODY_FRONT;
        }
    }
}
