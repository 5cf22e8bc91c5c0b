/*
 * Wraps a list of ParkingCityVO entries, empty by default. getCities hands back the stored list
 * itself, so changes callers make to it show up here.
 */
package de.valbenix.radioapp.model.tiles;

import java.util.ArrayList;
import java.util.List;

public class ParkingContentVO implements IContentVO {

    private List<ParkingCityVO> citys = new ArrayList<>();


    public List<ParkingCityVO> getCities() {
        return citys;
    }


    public void setCitys(List<ParkingCityVO> citys) {
        this.citys = citys;
    }


    @Override
    public String toString() {
        return "ParkingContentVO [citys=" + citys + "]";
    }

}
