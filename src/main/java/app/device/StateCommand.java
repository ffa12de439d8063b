/*
 * Type registry passing status value 1 and group 1 to its base.
 */
package app.device;

import app.message.TypeRegistry;

public class StateCommand extends TypeRegistry {
    public StateCommand(){
        addStatusNames(1);
        registerGroup(1);
    }
}
