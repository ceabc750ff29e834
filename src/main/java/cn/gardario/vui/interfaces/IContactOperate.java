/*
 * Contact lookups: a name search may return several ContactInfo entries, while a number search
 * returns a single one.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.ContactInfo;

import java.util.ArrayList;

public interface IContactOperate extends IBaseOperate {
    public ArrayList<ContactInfo> searchContactsByName(String name);

    public ContactInfo searchContactsByNumber(String number);
    
}
