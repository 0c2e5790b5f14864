// Stand-in for Minecraft's StructureTemplateManager (class_3485): only what BondCraft calls.
package net.minecraft;

import java.util.Optional;

public class class_3485 {
	/** No structure template files are read, so there is never a template. */
	public Optional<class_3499> method_15094(class_2960 id) { return Optional.empty(); }
}
