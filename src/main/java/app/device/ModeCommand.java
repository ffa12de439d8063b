/*
 * Type registry passing status value 0 and group 0 to its base.
 */
package app.device;

import app.message.TypeRegistry;

public class ModeCommand extends TypeRegistry {
    public ModeCommand(){
        addStatusNames(0);
        registerGroup(0);
    }
}
