/*
 * Type registry passing status value 1 and group 2 to its base.
 */
package app.device;

import app.message.TypeRegistry;

public class FilterCommand extends TypeRegistry {
    public FilterCommand(){
        addStatusNames(1);
        registerGroup(2);
    }
}
