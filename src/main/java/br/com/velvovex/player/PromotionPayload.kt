/*
 * Pairs one campaign with its slides; either may be absent.
 */
package br.com.velvovex.player

data class PromotionPayload(
    val campaign: PromotionCampaign? = null,
    val slides: List<PromotionSlide>? = null
)
