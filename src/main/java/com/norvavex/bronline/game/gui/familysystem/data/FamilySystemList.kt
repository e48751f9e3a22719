/*
 * Family system settings (family_system.json). Parsed from the JSON archive; no field is read yet,
 * so Gson fills nothing.
 */
package com.norvavex.bronline.game.gui.familysystem.data

class FamilySystemList
