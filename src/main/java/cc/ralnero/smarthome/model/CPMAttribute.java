/*
 * Holds fixed value-and-label tables for the module settings pickers. getList turns a table into
 * its labels in table order, for display. getPosition goes the other way, mapping a stored numeric
 * value, given as a string, back to that label's index.
 */
package cc.ralnero.smarthome.model;

import java.util.ArrayList;
import java.util.List;

public class CPMAttribute {

    public static final TypeDic[] typeDic = new TypeDic[]{
        TypeDic.newInstance(-1,"自动获取"),
        TypeDic.newInstance(5,"第三方门锁类型"),
        TypeDic.newInstance(6,"第三方空调类型")
    };

    public static final TypeDic[] doorTypeDic_doorlock = new TypeDic[]{
            TypeDic.newInstance(-1,"未知"),
            TypeDic.newInstance(1,"YL/GATE"),
            TypeDic.newInstance(2,"HLS"),
    };

    public static final TypeDic[] doorTypeDic_air= new TypeDic[]{
            TypeDic.newInstance(-1,"未知"),
            TypeDic.newInstance(1,"三菱电机"),
            TypeDic.newInstance(2,"约克水机"),
    };

    public static final TypeDic[] brandDic = new TypeDic[]{
            TypeDic.newInstance(-1,"请选择品牌")
    };

    /**
     * Each value equals the entry's position, from 0 to 7; the label is the text shown for that
     * choice.
     */
    public static final TypeDic[] rateDic = new TypeDic[]{
            TypeDic.newInstance(0,"2400"),
            TypeDic.newInstance(1,"4800"),
            TypeDic.newInstance(2,"9600"),
            TypeDic.newInstance(3,"14400"),
            TypeDic.newInstance(4,"19200"),
            TypeDic.newInstance(5,"38400"),
            TypeDic.newInstance(6,"57600"),
            TypeDic.newInstance(7,"115200"),
    };

    /**
     * Values 0, 1 and 2 label no parity, odd parity and even parity.
     */
    public static final TypeDic[] codeDic = new TypeDic[]{
            TypeDic.newInstance(0,"无校验"),
            TypeDic.newInstance(1,"奇校验"),
            TypeDic.newInstance(2,"偶校验"),
    };

    /**
     * Pairs a numeric code (value) with its display text (key); note that the constructor takes
     * the value first.
     */
    public static class TypeDic{
        public  String key;
        public  int value;
        public TypeDic(int value,String key){
            this.key=key;
            this.value=value;
        }
        public static TypeDic newInstance(int value,String key){
            return new TypeDic(value,key);
        }
    }

    /**
     * Returns the labels as a raw List of String, index-aligned with the table, so a picked index
     * can be used directly on the same array.
     */
    public static List getList(TypeDic[] td){
        List<String>list=new ArrayList<>();
        for(TypeDic d:td) {
            list.add(d.key);
        }
        return list;
    }
    // Index of the entry whose value matches s; falls back to 0 when none matches
    public static int getPosition(TypeDic[] td,String s){
        // i is bumped before each comparison, so on a match it already holds the index; j only
        // flags whether a match happened.
        int i=-1;
        int j=0;
        for (TypeDic d:td) {
            i++;
            // Compares against the decimal text of value, so s must be non-null; for example "2"
            // in rateDic gives 2, and "-1" in typeDic gives 0.
            if(s.equals(""+d.value)){
                j++;
                break;
            }
        }
        // Both no match and a match on the first entry return 0, so callers cannot tell them
        // apart.
        if(j==0){
            return j;
        }
        return i;
    }

}
