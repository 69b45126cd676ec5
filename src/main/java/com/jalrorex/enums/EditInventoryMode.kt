package com.jalrorex.enums

/**
 * What an inventory or identifier-set editor does with the entity it is given.
 */
enum class EditInventoryMode {
    CREATE,
    UPDATE,
    DELETE,
}
