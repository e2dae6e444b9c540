/*
 * Wraps a list of entries, each tying a VIN to a model name and model code; the no-argument
 * constructor leaves all three null so they can be filled field by field.
 */
package com.torberel.sc.avacar.bean;

import java.util.List;

public class Vins {

    public List<VinModelName> data;//绑定了的所有车名称+vin+所属模型type

    public static class VinModelName{
        public VinModelName (String vin, String modelName,String modelCode){
            this.vin = vin;
            this.modelName = modelName;
            this.modelCode = modelCode;

        }
        public VinModelName(){
        }

        public String vin;
        public String modelName;
        public String modelCode;
    }

}
