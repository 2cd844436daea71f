5
 0  5 10 15 20
 1  6 11 16 21
 2  7 12 17 22
 3  8 13 18 23
 4  9 14 19 24
85
 60  25  13  19  11   1   0  18   7   9  10   8   0  70
 60  25  13  19  11   1   0  18   7   9  10   8   2  70
 70  30  16  23  14   2   0  21   8  10  11   9   1  60
 80  35  19  27  17   3   0  24   9  11  12  10   0  50
 62  25  13  19  11   1   0  18   7   9  10   8   2  70
 72  30  16  23  14   2   0  21   8  10  11   9   1  60
 82  35  19  27  17   3   0  24   9  11  12  10   0  50
 64  25  13  19  11   1   0  18   7   9  10   8   2  70
 74  30  16  23  14   2   0  21   8  10  11   9   1  60
 84  35  19  27  17   3   0  24   9  11  12  10   0  50
 66  25  13  19  11   1   0  18   7   9  10   8   2  70
 76  30  16  23  14   2   0  21   8  10  11   9   1  60
 86  35  19  27  17   3   0  24   9  11  12  10   0  50
 68  25  13  19  11   1   0  18   7   9  10   8   2  70
 78  30  16  23  14   2   0  21   8  10  11   9   1  60
 88  35  19  27  17   3   0  24   9  11  12  10   0  50
 84  39  23  31  21   3   0  24   9  11  12  10   0  50
 86  39  23  31  21   3   0  24   9  11  12  10   0  50
 60  30  13  16  11   1   1  18   7   9  10   8   2  70
 70  35  16  20  14   2   1  21   8  10  11   9   1  60
 80  40  19  24  17   3   1  24   9  11  12  10   0  50
 62  30  13  16  11   1   1  18   7   9  10   8   2  70
 72  35  16  20  14   2   1  21   8  10  11   9   1  60
 82  40  19  24  17   3   1  24   9  11  12  10   0  50
 64  30  13  16  11   1   1  18   7   9  10   8   2  70
 74  35  16  20  14   2   1  21   8  10  11   9   1  60
 84  40  19  24  17   3   1  24   9  11  12  10   0  50
 66  30  13  16  11   1   1  18   7   9  10   8   2  70
 76  35  16  20  14   2   1  21   8  10  11   9   1  60
 86  40  19  24  17   3   1  24   9  11  12  10   0  50
 68  30  13  16  11   1   1  18   7   9  10   8   2  70
 78  35  16  20  14   2   1  21   8  10  11   9   1  60
 88  40  19  24  17   3   1  24   9  11  12  10   0  50
 84  44  23  28  21   3   1  24   9  11  12  10   0  50
 86  44  23  28  21   3   1  24   9  11  12  10   0  50
 70  25  13  16  11   1   2  18   7   9  10   8   2  70
 80  30  16  20  14   2   2  21   8  10  11   9   1  60
 90  35  19  24  17   3   2  24   9  11  12  10   0  50
 72  25  13  16  11   1   2  18   7   9  10   8   2  70
 82  30  16  20  14   2   2  21   8  10  11   9   1  60
 92  35  19  24  17   3   2  24   9  11  12  10   0  50
 74  25  13  16  11   1   2  18   7   9  10   8   2  70
 84  30  16  20  14   2   2  21   8  10  11   9   1  60
 94  35  19  24  17   3   2  24   9  11  12  10   0  50
 76  25  13  16  11   1   2  18   7   9  10   8   2  70
 86  30  16  20  14   2   2  21   8  10  11   9   1  60
 96  35  19  24  17   3   2  24   9  11  12  10   0  50
 78  25  13  16  11   1   2  18   7   9  10   8   2  70
 88  30  16  20  14   2   2  21   8  10  11   9   1  60
 98  35  19  24  17   3   2  24   9  11  12  10   0  50
 94  39  23  28  21   3   2  24   9  11  12  10   0  50
 96  39  23  28  21   3   2  24   9  11  12  10   0  50
 60  25  13  16  14   1   3  18   7   9  10   8   2  70
 70  30  16  20  17   2   3  21   8  10  11   9   1  60
 80  35  19  24  20   3   3  24   9  11  12  10   0  50
 62  25  13  16  14   1   3  18   7   9  10   8   2  70
 72  30  16  20  17   2   3  21   8  10  11   9   1  60
 82  35  19  24  20   3   3  24   9  11  12  10   0  50
 64  25  13  16  14   1   3  18   7   9  10   8   2  70
 74  30  16  20  17   2   3  21   8  10  11   9   1  60
 84  35  19  24  20   3   3  24   9  11  12  10   0  50
 66  25  13  16  14   1   3  18   7   9  10   8   2  70
 76  30  16  20  17   2   3  21   8  10  11   9   1  60
 86  35  19  24  20   3   3  24   9  11  12  10   0  50
 68  25  13  16  14   1   3  18   7   9  10   8   2  70
 78  30  16  20  17   2   3  21   8  10  11   9   1  60
 88  35  19  24  20   3   3  24   9  11  12  10   0  50
 84  39  23  28  24   3   3  24   9  11  12  10   0  50
 60  25  16  16  11   1   4  18   7   9  10   8   2  70
 70  30  19  20  14   2   4  21   8  10  11   9   1  60
 80  35  22  24  17   3   4  24   9  11  12  10   0  50
 62  25  16  16  11   1   4  18   7   9  10   8   2  70
 72  30  19  20  14   2   4  21   8  10  11   9   1  60
 82  35  22  24  17   3   4  24   9  11  12  10   0  50
 64  25  16  16  11   1   4  18   7   9  10   8   2  70
 74  30  19  20  14   2   4  21   8  10  11   9   1  60
 84  35  22  24  17   3   4  24   9  11  12  10   0  50
 66  25  16  16  11   1   4  18   7   9  10   8   2  70
 76  30  19  20  14   2   4  21   8  10  11   9   1  60
 86  35  22  24  17   3   4  24   9  11  12  10   0  50
 68  25  16  16  11   1   4  18   7   9  10   8   2  70
 78  30  19  20  14   2   4  21   8  10  11   9   1  60
 88  35  22  24  17   3   4  24   9  11  12  10   0  50
 84  39  26  28  21   3   4  24   9  11  12  10   0  50
 86  39  26  28  21   3   4  24   9  11  12  10   0  50
47
  5   3   0   0   0
  6   5  20   1   0
  8   7   0   2   0
 10  10  25   3   0
 12  14  30   4   0
  5   3   0   1   0
  6   5  20   2   0
  8   7   0   3   0
 10  10  25   4   0
 12  14  30   5   0
  5   3   0   2   0
  6   5  20   3   0
  8   7   0   4   0
 10  10  25   5   0
 12  14  30   0   0
  5   3   0   3   0
  6   5  20   4   0
  8   7   0   5   0
 10  10  25   0   0
 12  14  30   1   0
  5   3   0   4   0
  6   5  20   5   0
  8   7   0   0   0
 10  10  25   1   0
 12  14  30   2   0
  4   0   0   0   0
  3   8   0   0   0
  6  12   0   0   0
 10  18   0   0   0
 60  10   0   0   0
 14  18   0   0   0
  7  10   0  50   0
  0   0   0   0   0
 25   0   0   0   0
 50  10   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
  0   0   0   0   0
47
Sức mạnh 5
Sức mạnh 6, 20% Mù
Sức mạnh 8
Sức mạnh 10, 25% Trói
Sức mạnh 12, 30% Giam
Sức mạnh 5
Sức mạnh 6, 20% Bỏng
Sức mạnh 8
Sức mạnh 10, 25% Giam
Sức mạnh 12, 30% Độc
Sức mạnh 5
Sức mạnh 6, 20% Trói
Sức mạnh 8
Sức mạnh 10, 25% Độc
Sức mạnh 12, 30% Choáng
Sức mạnh 5
Sức mạnh 6, 20% Giam
Sức mạnh 8
Sức mạnh 10, 25% Choáng
Sức mạnh 12, 30% Mù
Sức mạnh 5
Sức mạnh 6, 20% Độc
Sức mạnh 8
Sức mạnh 10, 25% Mù
Sức mạnh 12, 30% Bỏng
Sức mạnh 4, không tốn
Hồi 30 máu
Hồi 60 máu
Hồi 100 máu
Gây 0 đến 59 sát thương
Sức mạnh 14
Sức mạnh 7, hút 50%
Gây sát thương bằng năng lượng
Bị động: 25% chịu nửa đòn
Hồi máu bằng 50% cấp
Bị động: luôn đánh trúng
Bị động: chưa có hiệu ứng
Bị động: chưa có hiệu ứng
Bị động: chưa có hiệu ứng
Bị động: +100% kinh nghiệm
Bị động: +200% kinh nghiệm
Bị động: luôn chạy thoát
Bị động: nền trận hệ Hỏa
Bị động: nền trận hệ Thủy
Bị động: nền trận hệ Mộc
Bị động: nền trận hệ Kim
Bị động: nền trận hệ Thổ
47
Chiêu Hỏa 1
Chiêu Hỏa 2
Chiêu Hỏa 3
Chiêu Hỏa 4
Chiêu Hỏa 5
Chiêu Thủy 1
Chiêu Thủy 2
Chiêu Thủy 3
Chiêu Thủy 4
Chiêu Thủy 5
Chiêu Mộc 1
Chiêu Mộc 2
Chiêu Mộc 3
Chiêu Mộc 4
Chiêu Mộc 5
Chiêu Kim 1
Chiêu Kim 2
Chiêu Kim 3
Chiêu Kim 4
Chiêu Kim 5
Chiêu Thổ 1
Chiêu Thổ 2
Chiêu Thổ 3
Chiêu Thổ 4
Chiêu Thổ 5
Tấn công
Hồi phục 1
Hồi phục 2
Hồi phục 3
Đòn may rủi
Đòn mạnh
Hút máu
Dồn năng lượng
Giáp
Hồi phục đặc biệt
Chính xác
Bị động 1
Bị động 2
Bị động 3
Học nhanh 1
Học nhanh 2
Chạy nhanh
Sân Hỏa
Sân Thủy
Sân Mộc
Sân Kim
Sân Thổ
13
không
Khỏe 1
Khỏe 2
Bền bỉ
Tái tạo
Kháng choáng 1
Kháng choáng 2
Kháng giam 1
Kháng giam 2
Vụng về
Chí mạng
Kháng bỏng 1
Kháng bỏng 2
1
(không dùng)
85
---
Thú 1
Thú 2
Thú 3
Thú 4
Thú 5
Thú 6
Thú 7
Thú 8
Thú 9
Thú 10
Thú 11
Thú 12
Thú 13
Thú 14
Thú 15
Thú 16
Thú 17
Thú 18
Thú 19
Thú 20
Thú 21
Thú 22
Thú 23
Thú 24
Thú 25
Thú 26
Thú 27
Thú 28
Thú 29
Thú 30
Thú 31
Thú 32
Thú 33
Thú 34
Thú 35
Thú 36
Thú 37
Thú 38
Thú 39
Thú 40
Thú 41
Thú 42
Thú 43
Thú 44
Thú 45
Thú 46
Thú 47
Thú 48
Thú 49
Thú 50
Thú 51
Thú 52
Thú 53
Thú 54
Thú 55
Thú 56
Thú 57
Thú 58
Thú 59
Thú 60
Thú 61
Thú 62
Thú 63
Thú 64
Thú 65
Thú 66
Thú 67
Thú 68
Thú 69
Thú 70
Thú 71
Thú 72
Thú 73
Thú 74
Thú 75
Thú 76
Thú 77
Thú 78
Thú 79
Thú 80
Thú 81
Thú 82
Thú 83
Thú 84
56
Hồi 20% máu và 30 máu
Hồi 50% máu và 30 máu
Hồi đầy máu
Hồi 50% năng lượng
Hồi đầy năng lượng
Hồi 50% máu và năng lượng
Hồi đầy máu và năng lượng
Hồi sinh thú với 30%
Xóa trạng thái xấu
Bắt thú hoang, loại 1
Bắt thú hoang, loại 2
Bắt thú hoang, loại 3
Trung thành +30
Trung thành tối đa
Xua thú hoang, loại 1
Xua thú hoang, loại 2
Mở bằng một chìa khóa
Dùng để mở rương báu
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Vật liệu để tiến hóa
Cần cho tiến hóa nhánh
Dạy kỹ năng Hồi phục 1
Dạy kỹ năng Hồi phục 2
Dạy kỹ năng Hồi phục 3
Dạy kỹ năng Đòn may rủi
Dạy kỹ năng Đòn mạnh
Dạy kỹ năng Hút máu
Dạy kỹ năng Dồn năng lượng
Dạy kỹ năng Giáp
Dạy kỹ năng Hồi phục đặc biệt
Dạy kỹ năng Chính xác
Dạy kỹ năng Bị động 1
Dạy kỹ năng Bị động 2
Dạy kỹ năng Bị động 3
Dạy kỹ năng Học nhanh 1
Dạy kỹ năng Học nhanh 2
Dạy kỹ năng Chạy nhanh
Dạy kỹ năng Sân Hỏa
Dạy kỹ năng Sân Thủy
Dạy kỹ năng Sân Mộc
Dạy kỹ năng Sân Kim
Dạy kỹ năng Sân Thổ
56
Thuốc máu nhỏ
Thuốc máu vừa
Thuốc máu lớn
Thuốc năng lượng nhỏ
Thuốc năng lượng lớn
Thuốc hỗn hợp nhỏ
Thuốc hỗn hợp lớn
Thuốc hồi sinh
Thuốc giải
Bóng bắt 1
Bóng bắt 2
Bóng bắt 3
Thức ăn
Thức ăn đặc biệt
Hương xua 1
Hương xua 2
Rương báu
Chìa khóa
Vật liệu 1
Vật liệu 2
Vật liệu 3
Vật liệu 4
Vật liệu 5
Vật liệu 6
Vật liệu 7
Vật liệu 8
Vật liệu 9
Vật liệu 10
Vật liệu 11
Vật liệu 12
Vật liệu 13
Vật liệu 14
Vật liệu 15
Vật liệu 16
Đá tiến hóa
Sách: Hồi phục 1
Sách: Hồi phục 2
Sách: Hồi phục 3
Sách: Đòn may rủi
Sách: Đòn mạnh
Sách: Hút máu
Sách: Dồn năng lượng
Sách: Giáp
Sách: Hồi phục đặc biệt
Sách: Chính xác
Sách: Bị động 1
Sách: Bị động 2
Sách: Bị động 3
Sách: Học nhanh 1
Sách: Học nhanh 2
Sách: Chạy nhanh
Sách: Sân Hỏa
Sách: Sân Thủy
Sách: Sân Mộc
Sách: Sân Kim
Sách: Sân Thổ
5
Đồng cỏ
Bờ hồ
Khu rừng
Hang đá
Đồi cát
5
Hỏa
Thủy
Mộc
Kim
Thổ
13
Không có tài năng
Máu tối đa +10%
Máu tối đa +20%
Mất máu cuối lượt -50%
Hồi 5% máu mỗi lượt
Giảm 30% bị Choáng
Giảm 60% bị Choáng
Giảm 30% bị Giam
Giảm 60% bị Giam
20% đòn chỉ gây nửa sát thương
15% đòn gây x1.5 sát thương
Giảm 30% bị Bỏng
Giảm 60% bị Bỏng
85
-1
0
-2
-2
1
-2
4
3
-2
-2
-1
-2
-2
-3
-2
-2
-2
-2
0 2
-2
-2
1
-2
-2
4
-2
-2
-1
-2
-2
-3
-2
-2
-2
-2
0
-2
-2
2
-2
-2
4
-2
-2
-1
-2
-2
-3
-2
-2
-2
-2
1
-2
-2
2
-2
-2
3
-2
-2
-1
-2
-2
-4
-2
-2
-2
-4
-2
-2
3
-2
-2
4
-2
-2
-4
-2
-2
-4
-2
-2
-2
-2
85
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
0 0
85
 0 18  0
 0 18  2
16 18  3 25  2
 0 18  0
 0 19  2
17 19  3 26  2
 0 18  0
 0 20  2
 0 20  3 27  2
 0 18  0
 0 21  2
 0 21  3 28  2
 0 18  0
 0 22  2
 0 22  3 29  2
 0 18  0
 0 18  0
 0 18  0
 0 23  2
33 23  3 30  2
 0 18  0
 0 24  2
34 24  3 31  2
 0 18  0
 0 25  2
 0 25  3 32  2
 0 18  0
 0 26  2
 0 26  3 33  2
 0 18  0
 0 27  2
 0 27  3 18  2
 0 18  0
 0 18  0
 0 18  0
 0 28  2
50 28  3 19  2
 0 18  0
 0 29  2
51 29  3 20  2
 0 18  0
 0 30  2
 0 30  3 21  2
 0 18  0
 0 31  2
 0 31  3 22  2
 0 18  0
 0 32  2
 0 32  3 23  2
 0 18  0
 0 18  0
 0 18  0
 0 33  2
67 33  3 24  2
 0 18  0
 0 18  2
 0 18  3 25  2
 0 18  0
 0 19  2
 0 19  3 26  2
 0 18  0
 0 20  2
 0 20  3 27  2
 0 18  0
 0 21  2
 0 21  3 28  2
 0 18  0
 0 18  0
 0 22  2
83 22  3 29  2
 0 18  0
 0 23  2
84 23  3 30  2
 0 18  0
 0 24  2
 0 24  3 31  2
 0 18  0
 0 25  2
 0 25  3 32  2
 0 18  0
 0 26  2
 0 26  3 33  2
 0 18  0
 0 18  0
 0 18  0
85
Không dùng
Thú hệ Hỏa, dạng đầu.
Thú hệ Hỏa, dạng giữa.
Thú hệ Hỏa, dạng cuối.
Thú hệ Hỏa, dạng đầu.
Thú hệ Hỏa, dạng giữa.
Thú hệ Hỏa, dạng cuối.
Thú hệ Hỏa, dạng đầu.
Thú hệ Hỏa, dạng giữa.
Thú hệ Hỏa, dạng cuối.
Thú hệ Hỏa, dạng đầu.
Thú hệ Hỏa, dạng giữa.
Thú hệ Hỏa, dạng cuối.
Thú hệ Hỏa, dạng đầu.
Thú hệ Hỏa, dạng giữa.
Thú hệ Hỏa, dạng cuối.
Thú hệ Hỏa, dạng đặc biệt.
Thú hệ Hỏa, dạng đặc biệt.
Thú hệ Thủy, dạng đầu.
Thú hệ Thủy, dạng giữa.
Thú hệ Thủy, dạng cuối.
Thú hệ Thủy, dạng đầu.
Thú hệ Thủy, dạng giữa.
Thú hệ Thủy, dạng cuối.
Thú hệ Thủy, dạng đầu.
Thú hệ Thủy, dạng giữa.
Thú hệ Thủy, dạng cuối.
Thú hệ Thủy, dạng đầu.
Thú hệ Thủy, dạng giữa.
Thú hệ Thủy, dạng cuối.
Thú hệ Thủy, dạng đầu.
Thú hệ Thủy, dạng giữa.
Thú hệ Thủy, dạng cuối.
Thú hệ Thủy, dạng đặc biệt.
Thú hệ Thủy, dạng đặc biệt.
Thú hệ Mộc, dạng đầu.
Thú hệ Mộc, dạng giữa.
Thú hệ Mộc, dạng cuối.
Thú hệ Mộc, dạng đầu.
Thú hệ Mộc, dạng giữa.
Thú hệ Mộc, dạng cuối.
Thú hệ Mộc, dạng đầu.
Thú hệ Mộc, dạng giữa.
Thú hệ Mộc, dạng cuối.
Thú hệ Mộc, dạng đầu.
Thú hệ Mộc, dạng giữa.
Thú hệ Mộc, dạng cuối.
Thú hệ Mộc, dạng đầu.
Thú hệ Mộc, dạng giữa.
Thú hệ Mộc, dạng cuối.
Thú hệ Mộc, dạng đặc biệt.
Thú hệ Mộc, dạng đặc biệt.
Thú hệ Kim, dạng đầu.
Thú hệ Kim, dạng giữa.
Thú hệ Kim, dạng cuối.
Thú hệ Kim, dạng đầu.
Thú hệ Kim, dạng giữa.
Thú hệ Kim, dạng cuối.
Thú hệ Kim, dạng đầu.
Thú hệ Kim, dạng giữa.
Thú hệ Kim, dạng cuối.
Thú hệ Kim, dạng đầu.
Thú hệ Kim, dạng giữa.
Thú hệ Kim, dạng cuối.
Thú hệ Kim, dạng đầu.
Thú hệ Kim, dạng giữa.
Thú hệ Kim, dạng cuối.
Thú hệ Kim, dạng đặc biệt.
Thú hệ Thổ, dạng đầu.
Thú hệ Thổ, dạng giữa.
Thú hệ Thổ, dạng cuối.
Thú hệ Thổ, dạng đầu.
Thú hệ Thổ, dạng giữa.
Thú hệ Thổ, dạng cuối.
Thú hệ Thổ, dạng đầu.
Thú hệ Thổ, dạng giữa.
Thú hệ Thổ, dạng cuối.
Thú hệ Thổ, dạng đầu.
Thú hệ Thổ, dạng giữa.
Thú hệ Thổ, dạng cuối.
Thú hệ Thổ, dạng đầu.
Thú hệ Thổ, dạng giữa.
Thú hệ Thổ, dạng cuối.
Thú hệ Thổ, dạng đặc biệt.
Thú hệ Thổ, dạng đặc biệt.
0 10 20 -50 5 -30 -60 -30 -60 20 15 -30 -60
1 2 3 1 2 2 3 2 3 3 1 2 3 2 4 1 4 4 4 4 4
0 1 2 3 4
