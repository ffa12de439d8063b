/*
 * Type registry passing status value 1 and group 3 to its base.
 */
package app.device;

import app.message.TypeRegistry;

public class PresetCommand extends TypeRegistry {
	public PresetCommand() {
        addStatusNames(1);
        registerGroup(3);
	}
}
