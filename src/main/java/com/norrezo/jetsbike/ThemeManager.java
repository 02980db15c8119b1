/*
 * Maps a theme key string and vehicle or parking data to the map artwork and colours for that
 * theme: integer colours, Google Maps BitmapDescriptor markers loaded from mipmap resources, and
 * Bitmaps decoded or drawn on a Canvas. Every method is static and the class keeps no state of its
 * own, so calls can come in any order. getVehicleIcon is the main entry for vehicles: it reads the
 * bike type and battery state of charge from BikeInfo, picks a per-type helper, and that helper
 * picks a resource by theme and battery band. Parking markers take a second path: decode the
 * normal or tapped bitmap, optionally paint a bike-count badge on it with addCountToParkIcon, then
 * scale it by a density factor and wrap it as a descriptor. Themes are matched case-insensitively,
 * an unrecognised theme falls back to default artwork, and a null theme throws
 * NullPointerException.
 */
package com.norrezo.jetsbike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.network.data.NearbyParkingAreaInfo;

public class ThemeManager {

    /**
     * The theme keys are lowercase because the switch-based methods lowercase their input before
     * matching and the if-based methods use equalsIgnoreCase, so "MOVI" and "movi" select the same
     * artwork.
     */
    public static final String MOOVO = "moovo";
    public static final String TORRE = "torre";
    public static final String MOVI = "movi";
    public static final String ENBICI = "enbici";


    /**
     * Returns a packed colour int from Constants, used as the badge background in
     * addCountToParkIcon and the fill in getClusterBikeIcon. An unknown theme gets the MOOVO
     * colour, unlike the pin methods below, which fall back to the MOVI values.
     */
    public static int getThemeColor(String theme) {
        switch (theme.toLowerCase()) {
            case MOOVO:
                return Constants.MOOV_THEME;
            case MOVI:
                return Constants.MOVI_THEME;
            case TORRE:
                return Constants.TORRE_THEME;
            case ENBICI:
                return Constants.ENBICI;
            default:
                return Constants.MOOV_THEME;
        }
    }

    /**
     * MOOVO and TORRE share one fill colour; MOVI, ENBICI and any unknown theme share the other.
     */
    public static int getPinViewFillColor(String theme) {
        switch (theme.toLowerCase()) {
            case MOOVO:
                return Constants.PIN_CIRCLE_FILL;
            case MOVI:
                return Constants.PIN_CIRCLE_FILL_MOVI;
            case TORRE:
                return Constants.PIN_CIRCLE_FILL;
            case ENBICI:
                return Constants.PIN_CIRCLE_FILL_MOVI;
            default:
                return Constants.PIN_CIRCLE_FILL_MOVI;
        }
    }

    /**
     * Uses the same theme grouping as getPinViewFillColor, so fill and stroke always come from the
     * same pair of constants for a given theme.
     */
    public static int getPinViewStrokeColor(String theme) {
        switch (theme.toLowerCase()) {
            case MOOVO:
                return Constants.PIN_CIRCLE_STROKE;
            case MOVI:
                return Constants.PIN_CIRCLE_STROKE_MOVI;
            case TORRE:
                return Constants.PIN_CIRCLE_STROKE;
            case ENBICI:
                return Constants.PIN_CIRCLE_STROKE_MOVI;
            default:
                return Constants.PIN_CIRCLE_STROKE_MOVI;
        }
    }


    /**
     * Same grouping as the pin colours: MOOVO and TORRE get one pin resource, while MOVI, ENBICI
     * and unknown themes get the other.
     */
    public static BitmapDescriptor getPinView(String theme) {

        switch (theme.toLowerCase()) {
            case MOOVO:
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_pin);
            case MOVI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_pin_movi);
            case TORRE:
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_pin);
            case ENBICI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_pin_movi);
            default:
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_pin_movi);
        }
    }

    /**
     * Chooses a marker by bike type first and by theme and battery second. Both the normal and the
     * tapped descriptor are created for every call, and isPressed then picks which one is
     * returned.
     */
    public static BitmapDescriptor getVehicleIcon(String theme, Boolean isPressed, BikeInfo bikeInfo) {
        int batteryLevel = 0;
        // A bike with no battery status is treated as 0 percent, which lands in the lowest band
        // (18 or below) of the e-bike and e-scooter helpers, so it shows the emptiest battery
        // artwork.
        if (bikeInfo.getBikePowerBatteryStatus() == null) {
            batteryLevel = 0;
        } else {
            batteryLevel = bikeInfo.getBikePowerBatteryStatus().getSoc();
        }
        BitmapDescriptor vehicleIcon;
        BitmapDescriptor vehicleTappedIcon;

        // Switching on a String throws NullPointerException when getBikeType() returns null, so a
        // type is required before any icon can be picked.
        switch (bikeInfo.getBikeType()) {
            // Cargo bike
            case "23":
                // Under ENBICI, type "23" reuses the plain ENBICI bike artwork; every other theme,
                // unknown ones included, gets the cargo artwork.
                if (theme.equalsIgnoreCase(ENBICI)) {
                    vehicleTappedIcon = BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_tapped_enbici);
                    vehicleIcon = BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_enbici);
                } else {
                    vehicleTappedIcon = BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_cargo_tapped);
                    vehicleIcon = BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_cargo);
                }
                break;
            case "E1":
            case "E11":
            case "E12":
            case "E13":
                // The child-seat flag only changes the result under the MOVI theme; the other
                // e-bike branches read only the battery level.
                vehicleTappedIcon = ThemeManager.getEBikePressedIcon(theme, batteryLevel, bikeInfo.getChildSeatPresent());
                vehicleIcon = ThemeManager.getEBikeIcon(theme, batteryLevel, bikeInfo.getChildSeatPresent());
                break;
            case "21":
            case "22":
            case "24":
            case "25":
                vehicleTappedIcon = ThemeManager.getBikePressedIcon(theme);
                vehicleIcon = ThemeManager.getBikeIcon(theme);
                break;
            // E-scooter icons depend on theme and battery but not on the child-seat flag.
            case "escooter":
            case "SN1":
            case "SO1":
                vehicleTappedIcon = ThemeManager.getEScooterPressedIcon(theme, batteryLevel);
                vehicleIcon = ThemeManager.getEScooterIcon(theme, batteryLevel);
                break;
            // Any type not listed above, including "" and types getVehicleName does not know, is
            // drawn as a plain bike.
            default:
                vehicleTappedIcon = ThemeManager.getBikePressedIcon(theme);
                vehicleIcon = ThemeManager.getBikeIcon(theme);
        }

        // isPressed is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if (isPressed) {
            return vehicleTappedIcon;
        } else {
            return vehicleIcon;
        }
    }


    /**
     * Battery bands shared with the other battery helpers: 91 to 100 gives the 100 icon, 63 to 90
     * the 75 icon, 41 to 62 the 50 icon, 19 to 40 the 30 icon, and 18 or less, negatives included,
     * the 15 icon. For example 62 gives the 50 icon while 63 gives the 75 icon.
     */
    public static BitmapDescriptor getEScooterIcon(String theme, int batterPercentage) {
        if (theme.equalsIgnoreCase(MOVI)) {
            if (batterPercentage <= 100 && batterPercentage > 90) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100);
            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_75);
            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_50);
            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_30);
            } else if (batterPercentage <= 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_15);
            }
            // Reached only when the value is above 100, since every value of 100 or below matches
            // one of the bands; such readings show the full icon.
            return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100);
        } else if (theme.equalsIgnoreCase(TORRE)) {
            // The outer test is true for everything except 91 to 100, which goes straight to the
            // full icon in the else branch. A value above 100 passes the outer test but fails
            // every inner band, so it falls through to the full icon too; the banding ends up the
            // same as for MOVI.
            if (batterPercentage > 100 || batterPercentage <= 90) {
                if (batterPercentage <= 90 && batterPercentage > 62) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_75);
                } else if (batterPercentage <= 62 && batterPercentage > 40) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_50);
                } else if (batterPercentage <= 40 && batterPercentage > 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_30);
                } else if (batterPercentage <= 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_15);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_100);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_100);
            }
        } else {
            // MOOVO, ENBICI and unknown themes have no scooter artwork of their own and use the
            // MOVI scooter set with the same thresholds.
            if (batterPercentage <= 100 && batterPercentage > 90) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100);

            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_75);

            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_50);

            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_30);

            } else if (batterPercentage <= 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_15);

            }
            return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100);
        }
    }

    /**
     * Tapped counterpart of getEScooterIcon with the same theme branches and thresholds; a change
     * to a band edge must be made in both methods or the marker changes band when tapped.
     */
    public static BitmapDescriptor getEScooterPressedIcon(String theme, int batterPercentage) {
        if (theme.equalsIgnoreCase(MOVI)) {
            if (batterPercentage <= 100 && batterPercentage > 90) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100_tapped);
            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_75_tapped);
            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_50_tapped);
            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_30_tapped);
            } else if (batterPercentage <= 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_15_tapped);
            }
            return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100_tapped);
        } else if (theme.equalsIgnoreCase(TORRE)) {
            if (batterPercentage > 100 || batterPercentage <= 90) {
                if (batterPercentage <= 90 && batterPercentage > 62) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_75_tapped);
                } else if (batterPercentage <= 62 && batterPercentage > 40) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_50_tapped);
                } else if (batterPercentage <= 40 && batterPercentage > 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_30_tapped);
                } else if (batterPercentage <= 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_15_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_100_tapped);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_escooter_icon_100_tapped);
            }
        } else {
            if (batterPercentage <= 100 && batterPercentage > 90) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100_tapped);

            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_75_tapped);

            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_50_tapped);

            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_30_tapped);

            } else if (batterPercentage <= 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_15_tapped);

            }
            return BitmapDescriptorFactory.fromResource(R.mipmap.movi_escooter_100_tapped);
        }
    }

    /**
     * MOOVO and TORRE use the nested form seen in getEScooterIcon, which gives the same five bands
     * with above-100 treated as full. MOVI also picks child-seat artwork per band, and all other
     * themes use MOVI artwork without child-seat variants.
     */
    public static BitmapDescriptor getEBikeIcon(String theme, int batterPercentage, boolean childSeat) {
        if (theme.equalsIgnoreCase(MOOVO)) {
            if (batterPercentage > 100 || batterPercentage <= 90) {
                if (batterPercentage <= 90 && batterPercentage > 62) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_75);
                } else if (batterPercentage <= 62 && batterPercentage > 40) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_50);
                } else if (batterPercentage <= 40 && batterPercentage > 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_30);
                } else if (batterPercentage <= 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_15);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_100);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_100);
            }
        } else if (theme.equalsIgnoreCase(MOVI)) {
            // Each MOVI band returns the child-seat variant when childSeat is true, so a 50
            // percent bike with a seat gets the child 50 icon, not the plain one.
            if (batterPercentage <= 100 && batterPercentage > 90) {
                if (!childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100);
                } else {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_100);
                }

            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_75);
                }

                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_75);
            } else if (batterPercentage <= 62 && batterPercentage > 40) {

                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_50);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_50);

            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_30);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_30);

            } else if (batterPercentage <= 18) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_15);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_15);

            }
            // Above 100 percent the MOVI branch still honours the child seat and shows the
            // full-battery variant.
            if (!childSeat) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_100);
            }
        } else if (theme.equalsIgnoreCase(TORRE)) {
            if (batterPercentage > 100 || batterPercentage <= 90) {
                if (batterPercentage <= 90 && batterPercentage > 62) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_75);
                } else if (batterPercentage <= 62 && batterPercentage > 40) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_50);
                } else if (batterPercentage <= 40 && batterPercentage > 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_30);
                } else if (batterPercentage <= 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_15);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_100);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_100);
            }
        } else {
            // ENBICI and unknown themes use plain MOVI e-bike artwork here; the childSeat argument
            // is not consulted in this branch.
            if (batterPercentage <= 100 && batterPercentage > 90) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100);

            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_75);

            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_50);

            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_30);

            } else if (batterPercentage <= 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_15);

            }
            return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100);
        }
    }

    /**
     * Tapped counterpart of getEBikeIcon with the same theme branches, thresholds and child-seat
     * handling; keep the two methods in step.
     */
    public static BitmapDescriptor getEBikePressedIcon(String theme, int batterPercentage, boolean childSeat) {
        if (theme.equalsIgnoreCase(MOOVO)) {
            if (batterPercentage > 100 || batterPercentage <= 90) {
                if (batterPercentage <= 90 && batterPercentage > 62) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_75_tapped);
                } else if (batterPercentage <= 62 && batterPercentage > 40) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_50_tapped);
                } else if (batterPercentage <= 40 && batterPercentage > 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_30_tapped);
                } else if (batterPercentage <= 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_15_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_100_tapped);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.moovo_ebike_100_tapped);
            }
        } else if (theme.equalsIgnoreCase(MOVI)) {
            if (batterPercentage <= 100 && batterPercentage > 90) {
                if (!childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100_tapped);
                } else {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_100_tapped);
                }
            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_75_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_75_tapped);
            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_50_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_50_tapped);

            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_30_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_30_tapped);

            } else if (batterPercentage <= 18) {
                if (childSeat) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_15_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_15_tapped);
            }
            if (!childSeat) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100_tapped);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_child_ebike_100_tapped);
            }
        } else if (theme.equalsIgnoreCase(TORRE)) {
            if (batterPercentage > 100 || batterPercentage <= 90) {
                if (batterPercentage <= 90 && batterPercentage > 62) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_75_tapped);
                } else if (batterPercentage <= 62 && batterPercentage > 40) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_50_tapped);
                } else if (batterPercentage <= 40 && batterPercentage > 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_30_tapped);
                } else if (batterPercentage <= 18) {
                    return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebik_icon_15_tapped);
                }
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_100_tapped);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.torre_ebike_icon_100_tapped);
            }
        } else {
            if (batterPercentage <= 100 && batterPercentage > 90) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100_tapped);

            } else if (batterPercentage <= 90 && batterPercentage > 62) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_75_tapped);

            } else if (batterPercentage <= 62 && batterPercentage > 40) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_50_tapped);

            } else if (batterPercentage <= 40 && batterPercentage > 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_30_tapped);

            } else if (batterPercentage <= 18) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_15_tapped);

            }
            return BitmapDescriptorFactory.fromResource(R.mipmap.movi_ebike_100_tapped);
        }
    }

    /**
     * Returns the same resource for every theme value; the tapped form is getLowSpeedIconPressed.
     */
    public static BitmapDescriptor getLowSpeedIcon(String theme) {
        return BitmapDescriptorFactory.fromResource(R.mipmap.low_speed_icon);
    }

    public static BitmapDescriptor getLowSpeedIconPressed(String theme) {
        return BitmapDescriptorFactory.fromResource(R.mipmap.low_speed_icon_tapped);
    }

    /**
     * Only ENBICI has separate no-parking artwork; every other theme, unknown ones included, gets
     * the shared icon.
     */
    public static BitmapDescriptor getNoParkingIcon(String theme) {
        switch (theme.toLowerCase()) {
            case ENBICI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.noparking_icon_enbici);
            default:
                return BitmapDescriptorFactory.fromResource(R.mipmap.noparking_icon);

        }
    }

    public static BitmapDescriptor getNoParkingIconPressed(String theme) {
        switch (theme.toLowerCase()) {
            case ENBICI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_no_park_pressed_enbici);
            default:

                return BitmapDescriptorFactory.fromResource(R.mipmap.icon_no_park_pressed);

        }
    }

    /**
     * Returns the same no-riding resource for every theme value, as does its tapped counterpart.
     */
    public static BitmapDescriptor getNoRidingIcon(String theme) {
        return BitmapDescriptorFactory.fromResource(R.mipmap.no_riding_icon);
    }

    public static BitmapDescriptor getNoRidingIconPressed(String theme) {
        return BitmapDescriptorFactory.fromResource(R.mipmap.no_riding_icon_tapped);
    }

    /**
     * Bitmap overload of getNoParkingIcon for callers that draw or scale the image themselves; it
     * decodes a fresh bitmap from the resources on each call.
     */
    public static Bitmap getNoParkingIcon(String theme, Context context) {
        switch (theme.toLowerCase()) {
            case ENBICI:
                return BitmapFactory.decodeResource(context.getResources(), R.mipmap.noparking_icon_enbici);
            default:
                return BitmapFactory.decodeResource(context.getResources(), R.mipmap.noparking_icon);

        }
    }

    /**
     * Bitmap overload of getNoParkingIconPressed, with the same ENBICI-only split as the
     * descriptor version.
     */
    public static Bitmap getNoParkingIconPressed(String theme, Context context) {
        switch (theme.toLowerCase()) {
            case ENBICI:

                return BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_no_park_pressed_enbici);

            default:
                return BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_no_park_pressed);
        }
    }

    /**
     * Builds a parking marker scaled by densityFactor. Both the tapped and normal bitmaps are
     * decoded and isSelected picks one. Only under MOOVO is the nearby bike count painted on
     * before scaling, so the badge is scaled together with the pin.
     */
    public static BitmapDescriptor getScaleParkIcon(double densityFactor, String theme, Context context, Boolean isSelected, NearbyParkingAreaInfo parkingAreaInfo) {

        Bitmap bitmapParking;
        Bitmap bitmapParkingTapped = ThemeManager.getParkingTappedIcon(theme, context);
        Bitmap bitmapParkingNormal = ThemeManager.getParkingIcon(theme, context);
        if (isSelected) {
            bitmapParking = bitmapParkingTapped;
        } else {
            bitmapParking = bitmapParkingNormal;
        }
        if (theme.equalsIgnoreCase(MOOVO)) {
            int availableBicycles = 0;
            // The instanceof test is false only for null, so a null parkingAreaInfo yields a badge
            // showing 0 instead of throwing.
            if (parkingAreaInfo instanceof NearbyParkingAreaInfo) {
                NearbyParkingAreaInfo mooveParkingAreaInfo = parkingAreaInfo;
                availableBicycles = mooveParkingAreaInfo.getNearbyBikeCount();
            }
            // The count is drawn at the bitmap's native size, so the badge position and text size
            // computed in addCountToParkIcon are in unscaled pixels.
            Bitmap drawBitmap = addCountToParkIcon(bitmapParking, theme, context, availableBicycles);
            // The size is taken from bitmapParking, which matches drawBitmap because copy keeps
            // the dimensions. A 60 by 80 pixel pin with densityFactor 1.5 becomes 90 by 120; the
            // int casts truncate, and a factor that truncates a side to 0 makes createScaledBitmap
            // throw IllegalArgumentException. Passing false turns off filtering during scaling.
            return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(drawBitmap, (int) (bitmapParking.getWidth() * densityFactor), (int) (bitmapParking.getHeight() * densityFactor), false));
        } else {
            return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmapParking, (int) (bitmapParking.getWidth() * densityFactor), (int) (bitmapParking.getHeight() * densityFactor), false));

        }
    }


    /**
     * Scales the default parking resource by densityFactor with the same truncating arithmetic as
     * above, whatever theme is passed.
     */
    public static Bitmap getScaleParkIcon(double densityFactor, String theme, Context context) {

        Bitmap bitmapParking = BitmapFactory.decodeResource(context.getResources(), R.mipmap.parking_icon);
        return Bitmap.createScaledBitmap(bitmapParking, (int) (bitmapParking.getWidth() * densityFactor), (int) (bitmapParking.getHeight() * densityFactor), false);

    }

    /**
     * Same scaling as the method above, applied to the cluster parking resource.
     */
    public static Bitmap getScaleClusterParkIcon(double densityFactor, String theme, Context context) {

        Bitmap bitmapParking = BitmapFactory.decodeResource(context.getResources(), R.mipmap.cluster_parking_icon);
        return Bitmap.createScaledBitmap(bitmapParking, (int) (bitmapParking.getWidth() * densityFactor), (int) (bitmapParking.getHeight() * densityFactor), false);

    }

    /**
     * Decodes a new mutable-or-not Bitmap from resources on every call; getScaleParkIcon relies on
     * this to get a bitmap it can copy and scale. ENBICI gets its own artwork, all other themes
     * the shared one.
     */
    public static Bitmap getParkingIcon(String theme, Context context) {
        Bitmap icon;
        switch (theme.toLowerCase()) {
            case ENBICI:
                icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.parking_icon_enbici);
                break;
            default:
                icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.parking_icon);
                break;
        }
        return icon;
    }

    /**
     * Tapped counterpart of getParkingIcon with the same ENBICI-only split.
     */
    public static Bitmap getParkingTappedIcon(String theme, Context context) {
        Bitmap icon;
        switch (theme.toLowerCase()) {
            case ENBICI:
                icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.parking_icon_tapped_enbici);
                break;
            default:

                icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.parking_icon_tapped);
                break;
        }
        return icon;
    }

    /**
     * Descriptor versions of the parking icons, loaded straight from resources without scaling or
     * a count badge.
     */
    public static BitmapDescriptor getParkingIcon(String theme) {
        switch (theme.toLowerCase()) {
            case ENBICI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.parking_icon_enbici);
            default:

                return BitmapDescriptorFactory.fromResource(R.mipmap.parking_icon);
        }
    }

    public static BitmapDescriptor getParkingTappedIcon(String theme) {

        switch (theme.toLowerCase()) {
            case ENBICI:

                return BitmapDescriptorFactory.fromResource(R.mipmap.parking_icon_tapped_enbici);
            default:

        return BitmapDescriptorFactory.fromResource(R.mipmap.parking_icon_tapped);

        }
    }

    /**
     * MOOVO and TORRE share one plain bike icon, ENBICI has its own, and MOVI and any unknown
     * theme fall to the default MOVI artwork. getVehicleIcon uses this for standard bike types and
     * for unrecognised types.
     */
    public static BitmapDescriptor getBikeIcon(String theme) {

        switch (theme.toLowerCase()) {
            case ENBICI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_enbici);
            case MOOVO:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon);
            case TORRE:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon);
            default:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_movi);
        }
    }

    /**
     * Tapped counterpart of getBikeIcon; the theme grouping must stay the same as getBikeIcon so
     * tapping a marker keeps its theme look.
     */
    public static BitmapDescriptor getBikePressedIcon(String theme) {
        switch (theme.toLowerCase()) {
            case ENBICI:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_tapped_enbici);
            case MOOVO:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_tapped);
            case TORRE:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_tapped);
            default:
                return BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon_tapped_movi);
        }

    }

    /**
     * Returns a new bitmap with a filled circle in the theme colour near the top and the count
     * centred on it; the input bitmap is left as it is.
     */
    public static Bitmap addCountToParkIcon(Bitmap bitmap, String theme, Context context, int count) {

        // A Canvas can only draw into a mutable bitmap, and resource-decoded bitmaps may be
        // immutable, so the drawing is done on a mutable ARGB_8888 copy.
        Bitmap bitmapScaled = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmapScaled);

        Paint paintText = new Paint();

// text align
        paintText.setTextAlign(Paint.Align.CENTER);

        // Text is bold, white and centred on xPos. Its size is scaledDensity times 10 plus 0.5
        // pixels, so with a scaledDensity of 3 it is 30.5 pixels and follows the user's font-size
        // setting.
        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        paintText.setTypeface(bold);

// text color
        paintText.setColor(Color.WHITE);

// text size
        paintText.setTextSize(context.getResources()
                .getDisplayMetrics().scaledDensity * 10 + 0.5f);

        // new antialised Paint
        Paint paintBackground = new Paint();
        // Anti-aliasing smooths the circle's edge; the text paint is not anti-aliased.
        paintBackground.setAntiAlias(true);

        paintBackground.setStyle(Paint.Style.FILL);

// background color
        paintBackground.setColor(getThemeColor(theme));
        // The count is shown as its decimal string, so a negative count shows a minus sign and a
        // count of four or more digits is wider than the space measured below for "999".
        String text = String.valueOf(count);

        Rect bounds = new Rect();

        canvas.getClipBounds(bounds);

        // Measure the size of a three-digit count.
        paintText.getTextBounds("999", 0, "999".length(), bounds);

        // Horizontal centre of the count badge.
        int xPos = bitmap.getWidth() / 4 + bounds.width();
        // The badge centre sits one text-height down from the top edge, using the height of the
        // measured "999" bounds.
        int yPos = bounds.height();

        // drawCircle takes a radius, so this value is used as the radius and the circle is twice
        // the text height across. With text 22 pixels high and xPos 70, the circle is centred at
        // (70, 22) with radius 22.
        int diameter = yPos;

        // Draw a circle in the theme colour behind the count.

        canvas.drawCircle(xPos, yPos, diameter, paintBackground);


        // The baseline is put half a text height below the circle centre; with yPos 22 the
        // baseline is at 33, so the digits sit roughly centred in the circle.
        canvas.drawText(text,
                xPos, yPos + yPos / 2.0f, paintText);

        return bitmapScaled;
    }


    /**
     * Draws a theme-coloured dot with a white ring on a transparent 72 by 72 bitmap; the sizes are
     * raw pixels and are not scaled by screen density here.
     */
    public static Bitmap getClusterBikeIcon(String theme) {
        int diameterDP = 36;
        Bitmap bitmapIcon = Bitmap.createBitmap((int) (diameterDP * 2),
                (int) (diameterDP * 2), Bitmap.Config.ARGB_8888);

        final Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        // 36 divided by 3 gives a 12 pixel stroke, which a STROKE paint centres on the circle
        // edge, spanning radius 12 to 24.
        strokePaint.setStrokeWidth((int) (diameterDP / 3));

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getThemeColor(theme));

        Canvas canvas = new Canvas(bitmapIcon);

        // Both circles have radius 18 at the centre (36, 36). The ring is drawn first and the fill
        // then covers its inner half, so the white shows only between radius 18 and 24; swapping
        // the order would hide the fill's edge under the ring.
        canvas.drawCircle(diameterDP, diameterDP, diameterDP / 2, strokePaint);
        canvas.drawCircle(diameterDP, diameterDP, diameterDP / 2, fillPaint);

        return bitmapIcon;
    }


    /**
     * Groups the same type codes as getVehicleIcon into "bike", "ebike" or "escooter"; type "23",
     * which has cargo artwork there, is named "bike" here.
     */
    public static String getVehicleName(BikeInfo bikeInfo) {
        switch (bikeInfo.getBikeType()) {
            case "21":
            case "22":
            case "23":
            case "24":
            case "25":
                return "bike";
            case "E1":
            case "E11":
            case "E12":
            case "E13":
                return "ebike";
            case "escooter":
            case "SN1":
            case "SO1":
                return "escooter";
            default:
                // An unrecognised type gives an empty string instead of null, while a null type
                // throws NullPointerException from the switch.
                return "";
        }
    }
}
