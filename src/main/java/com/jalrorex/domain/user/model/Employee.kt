package com.jalrorex.domain.user.model

/**
 * Domain User Employee Model.
 * This represents an employee user in the system, containing all basic user information.
 */
data class Employee(
    val id: Long = -1L,
    val pid: Long = -1L,
    val emailAddress: String = "",
    val isLocked: Boolean = false,
    val firstName: String = "",
    val lastName: String = "",
    val role: String = "",
    val lastLogin: String = "",
    val lastLoginIp: String = "",
    val lastLoginLatitude: String? = null,
    val lastLoginLongitude: String? = null,
    val lastLoginSource: String = "",
    val phoneNumber: String = "",
    val addedBy: String = "",
    val addedDate: String = "",
) {
    /**
     * First and last name joined by one space and trimmed, so a missing part leaves no stray
     * space; "Ada" and "" gives "Ada", and both empty gives "".
     */
    val fullName: String
        get() = "$firstName $lastName".trim()
}

/**
 * The placeholder that heads a sold-by list and stands for the signed-in employee; choosing it
 * sets no sold-by override.
 */
val CURRENT_EMPLOYEE = Employee(firstName = "Current Employee")
