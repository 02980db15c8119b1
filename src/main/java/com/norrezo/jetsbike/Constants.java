/*
 * Shared drawing constants for the map. They hold stroke widths and packed ARGB colors for routes,
 * for parking, no-parking, no-riding, low-speed and operation zones, for location pins and for
 * accuracy circles, plus per-theme brand colors.
 */
package com.norrezo.jetsbike;

import android.graphics.Color;

public interface Constants {

    int WIDTH_ROUTE = 3;
    int WIDTH_PARK_STROKE = 2;
    int WIDTH_NO_PARK_STROKE = 2;
    int WIDTH_NO_RIDING_STROKE = 2;
    int WIDTH_LOW_SPEED_STROKE = 2;
    int WIDTH_AREA_STROKE = 2;
    int OPERATION_STROKE_WIDTH = 5;

    int COLOR_ROUTE = Color.rgb(16,129,255);
    int COLOR_PARK_STROKE = Color.rgb(0, 110, 255);
    /**
     * Each zone fill reuses its stroke's RGB with alpha 0x33 (51 of 255, about 20% opacity), so
     * polygons stay see-through over the map.
     */
    int COLOR_PARK_FILL = Color.argb(0x33, 0, 110, 255);
    int COLOR_NO_PARK_STROKE = Color.rgb(247, 65, 54);
    int COLOR_NO_PARK_FILL = Color.argb(0x33, 247, 65, 54);
    int COLOR_NO_RIDING_STROKE = Color.rgb(131,24,245);
    int COLOR_NO_RIDING_FILL = Color.argb(0x33, 131, 24, 245);
    int COLOR_LOW_SPEED_STROKE = Color.rgb(250, 232, 80);
    int COLOR_LOW_SPEED_FILL = Color.argb(0x33, 250, 232, 80);

    int PIN_CIRCLE_STROKE = Color.rgb(185, 211, 0);
    /**
     * Pin circle fills use alpha 0x3C, which is slightly more opaque than the zone fills.
     */
    int PIN_CIRCLE_FILL = Color.argb(0x3C, 185, 211, 0);

    int PIN_CIRCLE_STROKE_MOVI = Color.rgb(236, 86, 46);
    int PIN_CIRCLE_FILL_MOVI = Color.argb(0x3C, 236, 86, 46);

    int PIN_CENTER_FILL = Color.rgb(190, 210, 67);
    int COLOR_AREA_STROKE = COLOR_PARK_STROKE;
    int COLOR_AREA_FILL = COLOR_PARK_FILL;
    int MOVI_THEME = Color.rgb(236,86,46);
    int MOOV_THEME = Color.rgb(185,211,0);
    /**
     * TORRE_THEME and ENBICI resolve to the same value as MOOV_THEME, whose RGB matches
     * PIN_CIRCLE_STROKE. MOVI_THEME likewise matches PIN_CIRCLE_STROKE_MOVI.
     */
    int TORRE_THEME = MOOV_THEME;
    int ENBICI = TORRE_THEME;

    int OPERATION_FILL = Color.argb(0xAA,0x96,0x96,0x96);
    int OPERATION_STROKE = Color.rgb(0, 110, 255);
    int COLOR_ACCURACY_STROKE = Color.argb(255, 130,182,228);
    int COLOR_ACCURACY_FILL = Color.argb(100, 130,182,228);
}
