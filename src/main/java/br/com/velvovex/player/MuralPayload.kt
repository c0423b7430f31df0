/*
 * Groups the mural's sections and lists; each one defaults to null, so a payload can be built with
 * only some parts present.
 */
package br.com.velvovex.player

data class MuralPayload(
    val hero: MuralHero? = null,
    val employee: MuralEmployee? = null,
    val quick_access: MuralQuickAccess? = null,
    val footer: MuralFooter? = null,
    val social: MuralSocial? = null,
    val events: List<MuralEvent>? = null,
    val notices: List<MuralNotice>? = null
)
