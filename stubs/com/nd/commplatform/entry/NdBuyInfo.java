// Stand-in for the NdCommplatform SDK's order.
package com.nd.commplatform.entry;

public class NdBuyInfo
{
	private String serial;
	private String productId;
	private String productName;
	private float productPrice;
	private int count;
	private String payDescription;

	public void setSerial(String serial)
	{
		this.serial = serial;
	}

	public String getSerial()
	{
		return serial;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public void setProductPrice(float productPrice)
	{
		this.productPrice = productPrice;
	}

	public float getProductPrice()
	{
		return productPrice;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	public void setPayDescription(String payDescription)
	{
		this.payDescription = payDescription;
	}
}
