package com.zalnedex.flextune.product;

import android.content.Context;

public class DeviceFactory {

    /**
     * An unmatched id makes fromCode return null; that id gets the default device, as create's
     * default case gives any other model.
     */
    public static Device createFromId(int model, Context context){
        Model mod = Model.fromCode(model);
        return mod == null ? new OessDevice(context) : create(mod, context);
    }


    public static Device create(Model model, Context context) {
        Device device;
        switch(model) {
            case _OESS40:
                device = new OessDevice(context);
                break;
            // Any other model still falls back to OessDevice.
            default:
                device = new OessDevice(context);
        }
        return device;
    }

    public enum Model {
        _OESS40(0x200);

        public final short code;

        Model(int code) {
            this.code = (short) code;
        }

        /**
         * The short code widens to int for the comparison, so only exactly 0x200 (512) matches.
         */
        public static Model fromCode(int code) {
            for (Model model:
            Model.values()) {
                if (model.code == code) return model;
            }
            return null;
        }
    }
}
