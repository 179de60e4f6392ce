package com.priberex;

/**
 * An item for sale: amount is how many of its weapon it gives.
 */
public class BuyItem 
{
	public int price, amount;
	public String name, description;
	
	public BuyItem(int initPrice, int initAmount, String initName, String initDescription)
	{
		price = initPrice;
		amount = initAmount;
		name = initName;
		description = initDescription;
	}
}
