1
Chào mừng đến nhà huấn luyện! Tôi chữa lành thú cưng của bạn, nâng cấp huấn luyện viên khi bạn sưu tập đủ loài, và trao thưởng cho ai hoàn thành nhiệm vụ.
