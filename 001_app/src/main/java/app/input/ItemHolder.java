/*
 * Holds a raw mutable list, exposed both directly and through a getter.
 */
package app.input;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
    public List items = new ArrayList();

    public List getItems() {
        return this.items;
    }
}
