/*
 * Orders CarModel entries by their sortLetters field.
 */
package com.valrania.user.usercar;

import com.valrania.user.model.CarModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序汽车品牌，"#"（非字母开头）排在最后。
 */
public class PinyinComparator implements Comparator<CarModel> {

    @Override
    public int compare(CarModel o1, CarModel o2) {
        // Equal letters return 0 first, so two "#" entries tie; "B" against "#" gives -1 and "#"
        // against "A" gives 1, which puts "#" last. Both values must be non-null.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if ("#".equals(o1.getSortLetters())) {
            return 1;
        } else if ("#".equals(o2.getSortLetters())) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
